package android.support;

import com.plugins.lib.base.NetWorkHelper;
import com.qualalor.crosspromotion.CrossPromotion;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The app list request's callback: the manager takes the list, the images not yet cached are
 * downloaded, then the request ends and "HTTP_GET_APPINFO_END" is posted.
 */
public class b implements NetWorkHelper.Callback {
    private final CrossPromotion promotion;

    public b(CrossPromotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public void onSuccess(String body) {
        c manager = CrossPromotion.getManager(promotion);
        try {
            manager.b(body);
        } catch (Exception e) {
            onFail(e);
            return;
        }
        // a copy, as show() may sort the list meanwhile
        for (Object item : new ArrayList(manager.a_3)) {
            a app = (a) item;
            File image = new File(j.f, app.packageName);
            if (image.exists() || app.d.isEmpty()) continue;
            try (InputStream in = new URL(app.d).openStream()) {
                File part = new File(j.f, app.packageName + ".part");
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part.renameTo(image);
            } catch (Exception e) {
                // the page keeps its placeholder
            }
        }
        CrossPromotion.clearRequesting(promotion);
        g.a().a("HTTP_GET_APPINFO_END", new i(f.m));
    }

    @Override
    public void onFail(Exception e) {
        CrossPromotion.clearRequesting(promotion);
        g.a().a("HTTP_GET_APPINFO_END", new i(f.n));
    }
}
