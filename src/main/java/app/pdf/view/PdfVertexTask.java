/*
 * Runnable holding a 256-slot float ring buffer for PdfGlView. Each run reads x, and for types 0
 * and 1 also y, starting at bufferIndex, then moves the index forward two slots, wrapping it with
 * the 0xFF mask.
 */
package app.pdf.view;

public final class PdfVertexTask implements Runnable {
    public final float[] buffer;
    public int bufferIndex;
    public final int taskType;
    public final PdfGlView view;

    public PdfVertexTask(PdfGlView view, int taskType) {
        this.taskType = taskType;
        this.view = view;
        // The length must stay 256 to match the 0xFF mask used to wrap bufferIndex.
        buffer = new float[256];
        bufferIndex = 0;
    }

    @Override
    public final void run() {
        float x = buffer[bufferIndex];
        int nextIndex = bufferIndex + 1;
        float y;
        switch (taskType) {
            case 0:
                y = buffer[nextIndex];
                // Wraps at the end, e.g. bufferIndex 254 reads slots 254 and 255, and then the
                // index becomes 256 & 0xFF = 0.
                bufferIndex = (nextIndex + 1) & 0xFF;
                view.getClass();
                throw null;
            case 1:
                y = buffer[nextIndex];
                bufferIndex = (nextIndex + 1) & 0xFF;
                view.getClass();
                throw null;
            default:
                // Type 2 reads only x, yet still advances two slots.
                bufferIndex = (nextIndex + 1) & 0xFF;
                view.getClass();
                int i = PdfGlView.DEFAULT_MODE;
                throw null;
        }
    }
}
