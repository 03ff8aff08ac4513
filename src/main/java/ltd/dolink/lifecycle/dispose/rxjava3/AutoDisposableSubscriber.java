/*
 * Wraps a Flowable Subscriber so its Subscription stays in a shared CompositeDisposable while it
 * runs. The wrapper is both the Subscription given to the downstream and the Disposable stored in
 * the composite. A cancel from the downstream and a dispose from the composite therefore both end
 * in dispose, which cancels the upstream and deletes the entry. Requests pass straight through, so
 * the downstream's backpressure is unchanged.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * A Subscriber that adds itself to a {@link CompositeDisposable} on subscribe, so the upstream is
 * cancelled with the composite; it leaves the composite when the stream ends.
 *
 * @param <T> the element type.
 */
public class AutoDisposableSubscriber<T> implements FlowableSubscriber<T>, Subscription, Disposable {

    @NonNull
    private final Subscriber<? super T> downstream;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    private Subscription upstream;

    /**
     * Set by dispose and read by isDisposed, because a Subscription has no disposed state of its
     * own; volatile so a dispose from another thread is seen.
     */
    private volatile boolean cancelled;

    public AutoDisposableSubscriber(@NonNull Subscriber<? super T> downstream, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(@NonNull Subscription s) {
        upstream = s;
        compositeDisposable.add(this);
        downstream.onSubscribe(this);
    }

    @Override
    public void onNext(T t) {
        downstream.onNext(t);
    }

    @Override
    public void onError(Throwable t) {
        compositeDisposable.delete(this);
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        compositeDisposable.delete(this);
        downstream.onComplete();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        // Routed through dispose, so a downstream cancel also sets the flag and leaves the
        // composite.
        dispose();
    }

    @Override
    public void dispose() {
        cancelled = true;
        upstream.cancel();
        compositeDisposable.delete(this);
    }

    @Override
    public boolean isDisposed() {
        return cancelled;
    }
}
