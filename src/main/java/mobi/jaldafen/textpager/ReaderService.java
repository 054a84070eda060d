package mobi.jaldafen.textpager;

import android.content.Context;
import android.content.Intent;

public class ReaderService extends BaseService {

    /**
     * Repeated calls reach the running service instead of creating another.
     */
    public static void start(Context mContext) {
        mContext.startService(new Intent(mContext, ReaderService.class));
    }
}
