/*
 * Plain holder pairing a reward item ID and name with a quantity, all kept in public fields.
 */
package kr.co.ixvilio.drawingShop;

public class RewardItem {
	public String rewardItemID;
	public int rewardQuantity;
	public String rewardItemName;
	
	public RewardItem(String rItemID, int rQuantity, String rItemName){
		rewardItemID = rItemID;
		rewardQuantity = rQuantity;
		rewardItemName = rItemName;
	}
}
