import edu.berkeley.nlp.ling.CollinsHeadFinder;

/**
 * CollinsHeadFinder whose wh rules walk down the wh phrase to its noun instead of stopping at the
 * wh word, so that "What U.S. state" gives "state" and "In what year" gives "year". All other
 * rules are CollinsHeadFinder's.
 */
public class CollinsHeadFinder2 extends CollinsHeadFinder {

    /**
     * Map.put replaces only the inherited WHNP and WHPP rules, so every other category keeps the
     * CollinsHeadFinder entry.
     */
    @SuppressWarnings("unchecked")
    public CollinsHeadFinder2() {
        // The rightmost noun, then a nested WHNP or NP, then the wh word as CollinsHeadFinder picks it.
        nonTerminalInfo.put("WHNP", new String[][] { { "rightdis", "NN", "NNS", "NNP", "NNPS" },
                { "left", "WHNP", "NP" }, { "left", "WDT", "WP", "WP$", "WHADJP", "WHPP" } });
        // The wh noun phrase rather than its preposition, then the preposition.
        nonTerminalInfo.put("WHPP", new String[][] { { "left", "WHNP", "NP" }, { "right", "IN", "TO", "FW" } });
    }
}
