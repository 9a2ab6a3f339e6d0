package market.alml.client.listener;

/**
 * Listener of the market's other results; the app keeps no such request, so it has no members.
 */
public interface MarketResultListener {
}
