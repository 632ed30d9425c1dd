// Stand-in for RxJava's Single as the app's shrunk code names it: a thin hand-over to RxJava 3.
package h.a.a.b;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.Callable;

public class b<T> {
    private final Single<T> single;

    private b(Single<T> single) {
        this.single = single;
    }

    /** fromCallable. */
    public static <T> b<T> c(Callable<T> callable) {
        return new b<>(Single.fromCallable(callable));
    }

    /** subscribeOn. */
    public b<T> i(Scheduler scheduler) {
        return new b<>(single.subscribeOn(scheduler));
    }

    /** observeOn. */
    public b<T> d(Scheduler scheduler) {
        return new b<>(single.observeOn(scheduler));
    }

    /** subscribe. */
    public Disposable f(Consumer<? super T> onSuccess) {
        return single.subscribe(onSuccess);
    }
}
