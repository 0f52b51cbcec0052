/*
 * Runs a one-step boot chain in an empty, refreshed Spring context and checks the state it ends
 * in. Steps are added, then init is called, then boot.
 */
package net.dravevan.system.bootstrap.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.dravevan.system.bootstrap.Step;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class BootTest {

    @Test
    public void aChainThatHasRunToItsEndHasNoCurrentStep() {
        StaticApplicationContext context = new StaticApplicationContext();
        // A StaticApplicationContext must be refreshed before beans can be fetched from it, so
        // this happens before Boot receives it.
        context.refresh();
        Boot boot = new Boot(context);
        boot.addStep(new Step() {
            @Override
            public String getStepNameI18Key() {
                return "step";
            }

            @Override
            public void run() {
                // The step marks itself succeeded so the chain moves past it and reaches its end.
                setStepSucceed();
            }
        });
        boot.init();

        boot.boot();

        assertEquals(BootState.FINISHED, boot.getState());
        // Once the last step has run, getCurrent is null rather than still pointing at that step.
        assertNull(boot.getCurrent());
    }
}
