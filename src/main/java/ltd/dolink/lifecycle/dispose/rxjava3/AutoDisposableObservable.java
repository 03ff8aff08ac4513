/*
 * Wraps an Observable so that every Observer reaches the source through an AutoDisposableObserver
 * built with one shared CompositeDisposable. The source is subscribed once per downstream observer
 * and never eagerly.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * An Observable whose subscriptions are tracked by a {@link CompositeDisposable} and disposed with it.
 *
 * @param <T> the element type.
 */
public class AutoDisposableObservable<T> extends Observable<T> {

    @NonNull
    private final Observable<T> source;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    public AutoDisposableObservable(@NonNull Observable<T> source, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Each call builds its own wrapper. The constructor rejects nulls, so the source and the
        // composite are never null here.
        source.subscribe(new AutoDisposableObserver<>(observer, compositeDisposable));
    }
}
