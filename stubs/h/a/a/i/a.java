// Stand-in for RxJava's Schedulers as the app's shrunk code names it: a() is Schedulers.io().
package h.a.a.i;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class a {
    public static Scheduler a() {
        return Schedulers.io();
    }
}
