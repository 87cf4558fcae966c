// Stand-in for the in-app billing service that billing.CIABMgr asks: no store is reachable here, so it knows of no purchase and every member stays unpaid.
package stubs;

public class Billing
{
	/** Whether userName has a completed purchase that the game server has not been told of: never here. */
	public static boolean hasUnreportedPurchase(String userName)
	{
		return false;
	}
}
