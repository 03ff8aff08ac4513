/*
 * Wraps a Flowable so that every Subscriber reaches the source through an AutoDisposableSubscriber
 * built with one shared CompositeDisposable. The source is subscribed once per downstream
 * subscriber and never eagerly.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

import org.reactivestreams.Subscriber;

/**
 * A Flowable whose subscriptions are tracked by a {@link CompositeDisposable} and disposed with it.
 *
 * @param <T> the element type.
 */
public class AutoDisposableFlowable<T> extends Flowable<T> {

    @NonNull
    private final Flowable<T> source;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    public AutoDisposableFlowable(@NonNull Flowable<T> source, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> subscriber) {
        // The explicit type argument ties the wrapper's element type to T, even though the
        // incoming subscriber accepts any supertype of T.
        source.subscribe(new AutoDisposableSubscriber<T>(subscriber, compositeDisposable));
    }
}
