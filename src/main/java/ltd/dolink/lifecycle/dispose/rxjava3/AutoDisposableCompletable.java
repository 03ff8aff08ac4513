/*
 * Wraps a Completable so that every subscriber reaches the source through an
 * AutoDisposableCompletableObserver built with one shared CompositeDisposable. The source is only
 * subscribed when this Completable is, once for each downstream observer.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * A Completable whose subscriptions are tracked by a {@link CompositeDisposable} and disposed with it.
 */
public class AutoDisposableCompletable extends Completable {

    @NonNull
    private final Completable source;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    public AutoDisposableCompletable(@NonNull Completable source, @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // A new wrapper is made for every subscription, so several observers of the same instance
        // all share one CompositeDisposable.
        source.subscribe(new AutoDisposableCompletableObserver(observer, compositeDisposable));
    }
}
