/*
 * Wraps a CompletableObserver so its subscription stays in a shared CompositeDisposable while it
 * runs. onSubscribe stores the upstream, adds this wrapper to the composite and hands the wrapper,
 * not the raw upstream, to the downstream, so disposal from either side goes through dispose.
 * Terminal events and dispose remove the wrapper with delete, which takes it out without disposing
 * it.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

/**
 * A CompletableObserver that adds itself to a {@link CompositeDisposable} on subscribe, so the
 * upstream is disposed with the composite; it leaves the composite when the stream ends.
 */
public class AutoDisposableCompletableObserver implements CompletableObserver, Disposable {

    @NonNull
    private final CompletableObserver downstream;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    private Disposable upstream;

    public AutoDisposableCompletableObserver(@NonNull CompletableObserver downstream, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Stored before the add below, because CompositeDisposable.add disposes its argument at
        // once when the composite is already disposed, and that call reads upstream.
        upstream = d;
        compositeDisposable.add(this);
        downstream.onSubscribe(this);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        compositeDisposable.delete(this);
        downstream.onError(e);
    }

    @Override
    public void onComplete() {
        compositeDisposable.delete(this);
        downstream.onComplete();
    }

    @Override
    public void dispose() {
        upstream.dispose();
        compositeDisposable.delete(this);
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
