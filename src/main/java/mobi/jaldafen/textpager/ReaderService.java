/*
 * Service subclass with a static helper that starts it from any Context using an explicit intent.
 */
package mobi.jaldafen.textpager;

import android.content.Context;
import android.content.Intent;

public class ReaderService extends BaseService {

    public static void start(Context context) {
        context.startService(new Intent(context, ReaderService.class));
    }
}
