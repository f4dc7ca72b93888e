/*
 * Abstract step of the load chain: a subclass takes one untyped result and passes control onward.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * One step of the load chain; it receives the step's result and starts the next step.
 */
public abstract class LoadCallback {

    public abstract void onResult(Object data);
}
