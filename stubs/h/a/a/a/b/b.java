// Stand-in for RxAndroid's AndroidSchedulers: d() is mainThread(), a scheduler posting to the main looper.
package h.a.a.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class b {
    private static final Scheduler MAIN = Schedulers.from(task -> new Handler(Looper.getMainLooper()).post(task));

    public static Scheduler d() {
        return MAIN;
    }
}
