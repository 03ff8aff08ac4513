package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.reactivestreams.Subscriber;

/**
 * The subscriber of one rail of a ParallelFlowable; each rail is tracked by the
 * {@link CompositeDisposable} on its own and cancelled with it.
 *
 * @param <T> the element type.
 */
public class AutoDisposableParallelSubscriber<T> extends AutoDisposableSubscriber<T> {

    /**
     * Both arguments are checked here, so a null fails when the wrapper is built rather than later
     * at subscribe time.
     */
    public AutoDisposableParallelSubscriber(@NonNull Subscriber<? super T> downstream, @NonNull CompositeDisposable compositeDisposable) {
        super(downstream, compositeDisposable);
    }
}
