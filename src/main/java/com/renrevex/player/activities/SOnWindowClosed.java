package com.renrevex.player.activities;

/**
 * Told the answer when an SPromptWindow closes: one of SPromptWindow's ANSWER_* values.
 */
public interface SOnWindowClosed {
    /**
     * close() never calls this. ANSWER_NONE comes only from a backdrop tap on a buttonless window.
     */
    void onClosed(int answer);
}
