/*
 * Tests that sources composed through RxLifecycle.from deliver while a hand-driven
 * LifecycleRegistry is resumed and lose their upstream once the chosen lifecycle event arrives.
 * Each test builds a source, composes it, moves the registry, and then checks two things: the
 * source has no observers or subscribers left, and the downstream kept only what arrived earlier.
 * setUp runs before every test, so each one starts from a fresh RESUMED registry. The other tests
 * cover every stream type, parallel rails, a custom disposal event, an owner already past that
 * event, and errors.
 */
package ltd.dolink.lifecycle.dispose.rxjava3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.parallel.ParallelFlowable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import io.reactivex.rxjava3.subjects.MaybeSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.SingleSubject;
import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class RxLifecycleTest {

    private LifecycleRegistry registry;

    /**
     * The lambda reads the field on each call, so it returns the registry that setUp builds even
     * though the lambda exists before that field is assigned.
     */
    private final LifecycleOwner owner = () -> registry;

    @Before
    public void setUp() {
        // createUnsafe gives a registry without main-thread checks, so plain JVM tests can move
        // it.
        registry = LifecycleRegistry.createUnsafe(owner);
        // Starting at RESUMED leaves ON_PAUSE, ON_STOP and ON_DESTROY still to come, in that
        // order.
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    private void destroy() {
        // From RESUMED this drives the registry down to DESTROYED, so observers see ON_PAUSE and
        // ON_STOP before ON_DESTROY.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Test
    public void observableDeliversUntilDestroy() {
        PublishSubject<Integer> source = PublishSubject.create();
        TestObserver<Integer> observer = source.compose(RxLifecycle.from(owner)).test();
        source.onNext(1);
        destroy();
        assertFalse(source.hasObservers());
        source.onNext(2);
        observer.assertValue(1).assertNotComplete();
    }

    @Test
    public void flowableKeepsRequestsAndCancelsAtDestroy() {
        AtomicInteger cancels = new AtomicInteger();
        // test(0) requests nothing at subscribe, so no value flows until request(2). doOnCancel
        // counts cancels that reach the range.
        TestSubscriber<Integer> subscriber = Flowable.range(1, 10).doOnCancel(cancels::incrementAndGet)
                .compose(RxLifecycle.from(owner)).test(0);
        subscriber.assertEmpty();
        subscriber.request(2);
        subscriber.assertValues(1, 2);
        destroy();
        assertEquals(1, cancels.get());
        // A request after destroy yields no more values, because it is forwarded to an upstream
        // that is already cancelled.
        subscriber.request(5);
        subscriber.assertValues(1, 2).assertNotComplete();
    }

    @Test
    public void maybeSucceedsBeforeDestroyOnly() {
        RxLifecycle<Integer> lifecycle = RxLifecycle.from(owner);
        Maybe.just(1).compose(lifecycle).test().assertResult(1);
        MaybeSubject<Integer> after = MaybeSubject.create();
        TestObserver<Integer> observer = after.compose(lifecycle).test();
        destroy();
        assertFalse(after.hasObservers());
        observer.assertEmpty();
    }

    @Test
    public void singleSucceedsBeforeDestroyOnly() {
        RxLifecycle<Integer> lifecycle = RxLifecycle.from(owner);
        Single.just(1).compose(lifecycle).test().assertResult(1);
        SingleSubject<Integer> after = SingleSubject.create();
        TestObserver<Integer> observer = after.compose(lifecycle).test();
        destroy();
        assertFalse(after.hasObservers());
        observer.assertEmpty();
    }

    @Test
    public void completableCompletesBeforeDestroyOnly() {
        RxLifecycle<Object> lifecycle = RxLifecycle.from(owner);
        Completable.complete().compose(lifecycle).test().assertResult();
        CompletableSubject after = CompletableSubject.create();
        TestObserver<Void> observer = after.compose(lifecycle).test();
        destroy();
        assertFalse(after.hasObservers());
        observer.assertEmpty();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parallelFlowableKeepsRailsAndCancelsEachAtDestroy() {
        PublishProcessor<Integer> source = PublishProcessor.create();
        AtomicInteger cancels = new AtomicInteger();
        // doOnCancel on a ParallelFlowable runs once per rail, so two rails cancelled at destroy
        // give a count of 2.
        ParallelFlowable<Integer> parallel = source.parallel(2).doOnCancel(cancels::incrementAndGet)
                .compose(RxLifecycle.from(owner));
        assertEquals(2, parallel.parallelism());
        TestSubscriber<Integer>[] rails = new TestSubscriber[] {new TestSubscriber<>(), new TestSubscriber<>()};
        parallel.subscribe(rails);
        // With two rails the values alternate, as the assertions expect: 1 goes to rail 0 and 2 to
        // rail 1.
        source.onNext(1);
        source.onNext(2);
        destroy();
        assertEquals(2, cancels.get());
        assertFalse(source.hasSubscribers());
        rails[0].assertValue(1).assertNotComplete();
        rails[1].assertValue(2).assertNotComplete();
    }

    @Test
    public void disposesAtChosenEventAndLaterOnes() {
        PublishSubject<Integer> atStop = PublishSubject.create();
        // Disposing at ON_STOP means ON_PAUSE alone must leave the observer attached.
        atStop.compose(RxLifecycle.from(owner, Lifecycle.Event.ON_STOP)).test();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(atStop.hasObservers());
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(atStop.hasObservers());

        // The owner is CREATED now, so the next event, ON_DESTROY, comes after ON_PAUSE.
        PublishSubject<Integer> atPause = PublishSubject.create();
        // Here the owner is CREATED when subscribing with ON_PAUSE. The subscription still stays
        // attached until the later ON_DESTROY.
        atPause.compose(RxLifecycle.from(owner, Lifecycle.Event.ON_PAUSE)).test();
        assertTrue(atPause.hasObservers());
        destroy();
        assertFalse(atPause.hasObservers());
    }

    @Test
    public void ownerPastTheEventDisposesAtSubscribe() {
        PublishSubject<Integer> source = PublishSubject.create();
        // The RESUMED owner has already passed ON_START, so the subscription is disposed at once
        // and onNext(1) reaches nothing.
        TestObserver<Integer> observer = source.compose(RxLifecycle.from(owner, Lifecycle.Event.ON_START)).test();
        assertFalse(source.hasObservers());
        source.onNext(1);
        observer.assertEmpty();
    }

    @Test
    public void downstreamDisposesItsOwnSubscriptionOnly() {
        RxLifecycle<Integer> lifecycle = RxLifecycle.from(owner);
        PublishSubject<Integer> disposed = PublishSubject.create();
        PublishSubject<Integer> kept = PublishSubject.create();
        // Disposing one downstream drops only that subscription; the same transformer still serves
        // kept, which destroy later disposes.
        disposed.compose(lifecycle).test().dispose();
        TestObserver<Integer> observer = kept.compose(lifecycle).test();
        assertFalse(disposed.hasObservers());
        kept.onNext(1);
        observer.assertValue(1);
        destroy();
        assertFalse(kept.hasObservers());
    }

    @Test
    public void errorsPassThroughEveryStreamType() {
        RxLifecycle<Integer> lifecycle = RxLifecycle.from(owner);
        Exception error = new Exception("boom");
        // For every stream type the error reaches the downstream as the same instance.
        Observable.<Integer>error(error).compose(lifecycle).test().assertError(error);
        Flowable.<Integer>error(error).compose(lifecycle).test().assertError(error);
        Maybe.<Integer>error(error).compose(lifecycle).test().assertError(error);
        Single.<Integer>error(error).compose(lifecycle).test().assertError(error);
        Completable.error(error).compose(lifecycle).test().assertError(error);
    }
}
