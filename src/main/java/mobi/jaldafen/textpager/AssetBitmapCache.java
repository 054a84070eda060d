/*
 * Decodes bitmaps from the app's assets by name and keeps them behind soft references, so the
 * garbage collector may reclaim a bitmap under memory pressure and the next request decodes it
 * again. The concurrent map allows lookups from several threads. Two threads that miss at once may
 * both decode, and the later put wins.
 */
package mobi.jaldafen.textpager;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

final class AssetBitmapCache {

    final AssetManager             assets;

    ConcurrentHashMap<String, SoftReference<Bitmap>> map;

    AssetBitmapCache(AssetManager assets) {
        this.map = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        this.assets = assets;
    }

    final Bitmap getBitmap(String name) {
        SoftReference<Bitmap> sbm = map.get(name);
        if (sbm != null) {
            Bitmap bm = sbm.get();
            if (bm != null) {
                return bm;
            } else {
                // The referent was cleared, so the stale entry is dropped before the asset is
                // reloaded.
                map.remove(name);
            }
        }
        InputStream is = null;
        try {
            is = assets.open(name, AssetManager.ACCESS_RANDOM);
            Bitmap bm = BitmapFactory.decodeStream(is);
            if (bm != null) {
                SoftReference<Bitmap> newSbm = new SoftReference<Bitmap>(bm);
                map.put(name, newSbm);
                return bm;
            }
        } catch (Throwable e) {

        } finally {
            if (is != null) {
                FileUtils.closeQuietly(is);
            }
        }
        // Null means the asset could not be opened or decoded. Failures are not cached, so each
        // later call tries again.
        return null;
    }
}
