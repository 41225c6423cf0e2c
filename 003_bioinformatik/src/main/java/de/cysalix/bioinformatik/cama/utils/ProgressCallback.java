package de.cysalix.bioinformatik.cama.utils;

/**
 * Implemented by callers that want progress reports from a computation.
 */
public interface ProgressCallback {
    /**
     * Called to indicate current progress.
     * @param current Progress made so far.
     * @param total Total amount of progress to be made.
     * @param finished Whether the computation has finished.
     */
    public void progress(int current, int total, boolean finished);
}
