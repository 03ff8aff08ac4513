/*
 * Wraps a ParallelFlowable rail by rail. Every incoming Subscriber is replaced by an
 * AutoDisposableParallelSubscriber that shares one CompositeDisposable, and the resulting array is
 * passed to the source. The parallelism is reported unchanged from the source.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.parallel.ParallelFlowable;

import java.util.Objects;

import org.reactivestreams.Subscriber;

/**
 * A ParallelFlowable whose subscriptions are tracked by a {@link CompositeDisposable} and disposed with it.
 *
 * @param <T> the element type.
 */
public class AutoDisposableParallelFlowable<T> extends ParallelFlowable<T> {

    @NonNull
    private final ParallelFlowable<T> source;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    public AutoDisposableParallelFlowable(@NonNull ParallelFlowable<T> source, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void subscribe(Subscriber<? super T>[] subscribers) {
        final int len = subscribers.length;
        // A generic array cannot be created directly, so a raw array of the wrapper type is used.
        // The cast is unchecked, but each slot only ever holds that wrapper.
        @SuppressWarnings("unchecked")
        Subscriber<? super T>[] proxies = new AutoDisposableParallelSubscriber[len];

        // Index i of the proxies wraps index i of the subscribers, so with 4 rails, rail 2 of the
        // source still reaches the caller's third subscriber.
        for (int i = 0; i < len; i++) {
            proxies[i] = new AutoDisposableParallelSubscriber<T>(subscribers[i], compositeDisposable);
        }
        source.subscribe(proxies);
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }
}
