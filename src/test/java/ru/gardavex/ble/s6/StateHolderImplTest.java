/*
 * Checks that StateHolderImpl emits each new state but drops one equal to the current state,
 * compared by value, so a later return to an earlier state still emits.
 */
package ru.gardavex.ble.s6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.gardavex.ble.s6.state.State;
import ru.gardavex.ble.s6.state.StateIdle;
import ru.gardavex.ble.s6.state.StateLogin;
import ru.gardavex.ble.s6.state.StateOnHold;
import ru.gardavex.ble.s6.state.StateSearch;

import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class StateHolderImplTest {

    @Test
    public void aStateEqualToTheCurrentOneIsDropped() {
        StateHolderImpl holder = new StateHolderImpl("test", Schedulers.immediate());
        TestSubscriber<State> states = new TestSubscriber<>();
        holder.observeState().subscribe(states);

        holder.setState(StateIdle.INSTANCE);
        holder.setState(new StateSearch("AA"));
        holder.setState(new StateSearch("AA"));
        holder.setState(new StateLogin("AA"));
        holder.setState(new StateLogin("BB"));
        holder.setState(new StateOnHold(null));
        holder.setState(new StateOnHold(null));
        holder.setState(StateIdle.INSTANCE);

        // Eight calls, six values: the repeated StateSearch("AA") and StateOnHold(null) drop,
        // StateLogin("BB") differs from "AA" and stays, and the last StateIdle follows a different
        // state.
        states.assertValues(StateIdle.INSTANCE, new StateSearch("AA"), new StateLogin("AA"),
                new StateLogin("BB"), new StateOnHold(null), StateIdle.INSTANCE);
    }
}
