/*
 * Callback interface with a single no-argument, no-result onFinish method.
 */
package app.edge;

public interface OnFinishListener {
        void onFinish();
    }
