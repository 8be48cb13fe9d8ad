/* Stand-in for a WSKE client model (the real WSKE client can't be had here); not the real thing. */
package com.solberen.wske.model;

import java.util.List;

public class PlayerConfigResource extends WskeModel {
	private Boolean moreGamesMenu;
	private Boolean rewardsMenu;
	private Boolean rewardsFTE;
	private Boolean rewardsNotifications;
	private Boolean maintenanceMode;
	private Long loyaltyEventRetryInterval;
	private Long loyaltyEventRetryTimeout;
	private String marketingOptDefault;
	private String marketingOpt;
	private String facebookKey;
	private String facebookSecret;
	private String googleKey;
	private String googleSecret;
	private List<String> facebookPermissions;
	private List<String> googlePermissions;

	public Boolean getMoreGamesMenu() { return moreGamesMenu; }
	public void setMoreGamesMenu(Boolean moreGamesMenu) { this.moreGamesMenu = moreGamesMenu; }
	public Boolean getRewardsMenu() { return rewardsMenu; }
	public void setRewardsMenu(Boolean rewardsMenu) { this.rewardsMenu = rewardsMenu; }
	public Boolean getRewardsFTE() { return rewardsFTE; }
	public void setRewardsFTE(Boolean rewardsFTE) { this.rewardsFTE = rewardsFTE; }
	public Boolean getRewardsNotifications() { return rewardsNotifications; }
	public void setRewardsNotifications(Boolean rewardsNotifications) { this.rewardsNotifications = rewardsNotifications; }
	public Boolean getMaintenanceMode() { return maintenanceMode; }
	public void setMaintenanceMode(Boolean maintenanceMode) { this.maintenanceMode = maintenanceMode; }
	public Long getLoyaltyEventRetryInterval() { return loyaltyEventRetryInterval; }
	public void setLoyaltyEventRetryInterval(Long loyaltyEventRetryInterval) { this.loyaltyEventRetryInterval = loyaltyEventRetryInterval; }
	public Long getLoyaltyEventRetryTimeout() { return loyaltyEventRetryTimeout; }
	public void setLoyaltyEventRetryTimeout(Long loyaltyEventRetryTimeout) { this.loyaltyEventRetryTimeout = loyaltyEventRetryTimeout; }
	public String getMarketingOptDefault() { return marketingOptDefault; }
	public void setMarketingOptDefault(String marketingOptDefault) { this.marketingOptDefault = marketingOptDefault; }
	public String getMarketingOpt() { return marketingOpt; }
	public void setMarketingOpt(String marketingOpt) { this.marketingOpt = marketingOpt; }
	public String getFacebookKey() { return facebookKey; }
	public void setFacebookKey(String facebookKey) { this.facebookKey = facebookKey; }
	public String getFacebookSecret() { return facebookSecret; }
	public void setFacebookSecret(String facebookSecret) { this.facebookSecret = facebookSecret; }
	public String getGoogleKey() { return googleKey; }
	public void setGoogleKey(String googleKey) { this.googleKey = googleKey; }
	public String getGoogleSecret() { return googleSecret; }
	public void setGoogleSecret(String googleSecret) { this.googleSecret = googleSecret; }
	public List<String> getFacebookPermissions() { return facebookPermissions; }
	public void setFacebookPermissions(List<String> facebookPermissions) { this.facebookPermissions = facebookPermissions; }
	public List<String> getGooglePermissions() { return googlePermissions; }
	public void setGooglePermissions(List<String> googlePermissions) { this.googlePermissions = googlePermissions; }
}
