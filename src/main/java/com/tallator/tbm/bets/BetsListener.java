/*
 * Callback through which an implementer receives a chosen Bet.
 */
package com.tallator.tbm.bets;

import com.tallator.tbm.data.Bet;

public interface BetsListener {
    void makeBet(Bet betSelected);
}
