package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown server keys are ignored, so extra fields from the server do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserFeechaInfo
{
	private long feechaId;
	private long userId;
	private boolean hasMarkedOffensive;
	private boolean hasBookmarked;
	private boolean hasShared;
	/**
	 * Stays null until set.
	 */
	private LikeType likeActionType;
	
	/**
	 * @return the feechaId
	 */
	public long getFeechaId()
	{
		return feechaId;
	}
	/**
	 * @param feechaId the feechaId to set
	 */
	public void setFeechaId(long feechaId)
	{
		this.feechaId = feechaId;
	}
	/**
	 * @return the userId
	 */
	public long getUserId()
	{
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId)
	{
		this.userId = userId;
	}
	/**
	 * @return the hasMarkedOffensive
	 */
	public boolean isHasMarkedOffensive()
	{
		return hasMarkedOffensive;
	}
	/**
	 * @param hasMarkedOffensive the hasMarkedOffensive to set
	 */
	public void setHasMarkedOffensive(boolean hasMarkedOffensive)
	{
		this.hasMarkedOffensive = hasMarkedOffensive;
	}
	/**
	 * @return the hasBookmarked
	 */
	public boolean isHasBookmarked()
	{
		return hasBookmarked;
	}
	/**
	 * @param hasBookmarked the hasBookmarked to set
	 */
	@JsonProperty("hasBookedmarked") //The server spells the key this way
	public void setHasBookmarked(boolean hasBookmarked)
	{
		this.hasBookmarked = hasBookmarked;
	}
	/**
	 * @return the hasShared
	 */
	public boolean isHasShared()
	{
		return hasShared;
	}
	/**
	 * @param hasShared the hasShared to set
	 */
	public void setHasShared(boolean hasShared)
	{
		this.hasShared = hasShared;
	}
	public LikeType getLikeActionType() {
		return likeActionType;
	}
	public void setLikeActionType(LikeType likeActionType) {
		this.likeActionType = likeActionType;
	}
	
	
}
