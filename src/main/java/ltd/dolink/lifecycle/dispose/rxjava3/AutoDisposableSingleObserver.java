package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

/**
 * A SingleObserver that adds itself to a {@link CompositeDisposable} on subscribe, so the
 * upstream is disposed with the composite; it leaves the composite when the stream ends.
 *
 * @param <T> the element type.
 */
public class AutoDisposableSingleObserver<T> implements SingleObserver<T>, Disposable {

    @NonNull
    private final SingleObserver<? super T> downstream;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    private Disposable upstream;

    /**
     * Both arguments are checked here, so a null fails when the wrapper is built rather than later
     * at subscribe time.
     */
    public AutoDisposableSingleObserver(@NonNull SingleObserver<? super T> downstream, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        upstream = d;
        compositeDisposable.add(this);
        downstream.onSubscribe(this);
    }

    @Override
    public void onSuccess(@NonNull T t) {
        compositeDisposable.delete(this);
        downstream.onSuccess(t);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        compositeDisposable.delete(this);
        downstream.onError(e);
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
