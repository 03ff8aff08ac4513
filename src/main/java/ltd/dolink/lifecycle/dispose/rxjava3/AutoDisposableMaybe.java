package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * A Maybe whose subscriptions are tracked by a {@link CompositeDisposable} and disposed with it.
 *
 * @param <T> the element type.
 */
public class AutoDisposableMaybe<T> extends Maybe<T> {

    @NonNull
    private final Maybe<T> source;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    /**
     * Both arguments are checked here, so a null fails when the wrapper is built rather than later
     * at subscribe time.
     */
    public AutoDisposableMaybe(Maybe<T> source, CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Every subscription gets its own wrapping observer; all of them share the one composite given
     * to the constructor.
     */
    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new AutoDisposableMaybeObserver<>(observer, compositeDisposable));
    }
}
