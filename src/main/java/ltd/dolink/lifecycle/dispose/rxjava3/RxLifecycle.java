/*
 * Provides one transformer that works for Observable, Flowable, Maybe, Single, Completable and
 * ParallelFlowable, wrapping each upstream in its auto-disposable counterpart. Every wrapper built
 * by one instance shares that instance's CompositeDisposable. The static factories attach a
 * lifecycle observer that disposes the composite once an event at or after the chosen one arrives.
 * That ends every stream composed through the instance at once.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.CompletableTransformer;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.MaybeTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.parallel.ParallelFlowable;
import io.reactivex.rxjava3.parallel.ParallelTransformer;

import java.util.Objects;

import org.reactivestreams.Publisher;

/**
 * Transformers that dispose their subscriptions once a lifecycle reaches a given event.
 *
 * @param <T> the stream type.
 */
public class RxLifecycle<T> implements
        ObservableTransformer<T, T>,
        FlowableTransformer<T, T>,
        MaybeTransformer<T, T>,
        SingleTransformer<T, T>,
        ParallelTransformer<T, T>,
        CompletableTransformer {

    /**
     * Once disposed, a CompositeDisposable stays disposed and immediately disposes any Disposable
     * added to it afterwards.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Creates an {@link RxLifecycle} from a {@link LifecycleOwner}, the disposal point defaults to ON_DESTROY.
     * @param lifecycleOwner the lifecycle owner.
     */
    @MainThread
    public static <T> RxLifecycle<T> from(@NonNull LifecycleOwner lifecycleOwner) {
        return from(lifecycleOwner, Lifecycle.Event.ON_DESTROY);
    }

    /**
     * Creates an {@link RxLifecycle} from a {@link LifecycleOwner} and the specified disposal point.
     * @param lifecycleOwner the lifecycle owner.
     * @param event the disposal point.
     */
    @MainThread
    public static <T> RxLifecycle<T> from(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        Objects.requireNonNull(lifecycleOwner);
        Objects.requireNonNull(event);
        final RxLifecycle<T> lifecycle = new RxLifecycle<>();
        // addObserver replays the events needed to reach the owner's current state. Choosing
        // ON_CREATE on an owner that has already started therefore disposes the composite before
        // this method returns.
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, current) -> lifecycle.onLifecycle(current, event));
        return lifecycle;
    }

    private void onLifecycle(@NonNull Lifecycle.Event current, @NonNull Lifecycle.Event event) {
        // This compares enum declaration order. With event ON_STOP, ON_PAUSE is ignored while
        // ON_STOP and ON_DESTROY both dispose, and a repeated dispose has no further effect.
        if (current.compareTo(event) >= 0) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        // All six apply methods hand over the same composite, so one instance can be reused across
        // stream types.
        return new AutoDisposableCompletable(upstream, compositeDisposable);
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return new AutoDisposableFlowable<>(upstream, compositeDisposable);
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return new AutoDisposableMaybe<>(upstream, compositeDisposable);
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return new AutoDisposableObservable<>(upstream, compositeDisposable);
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        return new AutoDisposableSingle<>(upstream, compositeDisposable);
    }

    @Override
    public ParallelFlowable<T> apply(ParallelFlowable<T> upstream) {
        // The wrapper keeps the source's parallelism, so the rail count is unchanged.
        return new AutoDisposableParallelFlowable<>(upstream, compositeDisposable);
    }
}
