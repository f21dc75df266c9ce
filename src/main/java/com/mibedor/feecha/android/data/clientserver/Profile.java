/*
 * Holds one user's profile as it is passed between client and server as JSON through Jackson, with
 * unknown JSON keys skipped on read. Identity rests only on userId, which both equals and hashCode
 * use, so profiles that differ in every other field still match in sets and maps. A static factory
 * builds a fixed admin profile.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.LatLonPoint;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Profile data exchanged with the server, identified by its userId.
 */
@JsonIgnoreProperties(ignoreUnknown = true )
public class Profile {

	/**
	 * Sole input to equals and hashCode; it stays 0 until set, so two freshly built Profile
	 * objects count as equal.
	 */
	private long userId;
	private String username;
	private String pictureUrl;
	private String pictureThumbUrl;
	private boolean isFollowing;
	
	//Editing
	private String password;
	
	private String emailAddress;
	private String locale;
	private LatLonPoint location;
	
	private String description;
	private boolean hasSetProfilePic;
	
	private boolean hasBookmarks;
	private boolean hasFeechas;
	private boolean hasChats;
	
	/**
	 * These counters are plain ints that start at 0 and stay 0 unless a setter or the JSON sets
	 * them.
	 */
	private int numCommentsCreated;
	private int numFeechasCreated;
	private int numFeechaLikesGiven;
	private int numFeechaDislikesGiven;
	private int numCommentLikesGiven;
	private int numCommentDislikesGiven;
	
	/**
	 * Jackson only auto-detects get and is getters, so this annotation is what exposes the
	 * has-prefixed method; the JSON name hasBookmarked differs from the field name.
	 */
	@JsonProperty("hasBookmarked")
	public boolean hasBookmarks() {
		return hasBookmarks;
	}
	public void setHasBookmarks(boolean hasBookmarks) {
		this.hasBookmarks = hasBookmarks;
	}
	
	/**
	 * Annotated for the same reason as hasBookmarks, but here the JSON name matches the field.
	 */
	@JsonProperty("hasChats")
	public boolean hasChats() {
		return hasChats;
	}
	public void setHasChats(boolean hasChats) {
		this.hasChats = hasChats;
	}
	
	@JsonProperty("hasFeechas")
	public boolean hasFeechas() {
		return hasFeechas;
	}
	public void setHasFeechas(boolean hasFeechas) {
		this.hasFeechas = hasFeechas;
	}
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public String getPictureThumbUrl() {
		return pictureThumbUrl;
	}
	public void setPictureThumbUrl(String pictureThumbUrl) {
		this.pictureThumbUrl = pictureThumbUrl;
	}
	/**
	 * Jackson derives the property name following from this is-prefixed getter.
	 */
	public boolean isFollowing() {
		return isFollowing;
	}
	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public LatLonPoint getLocation() {
		return location;
	}
	public void setLocation(LatLonPoint location) {
		this.location = location;
	}
	
	public int getNumFeechaLikesGiven() {
		return numFeechaLikesGiven;
	}
	public void setNumFeechaLikesGiven(int numFeechaLikesGiven) {
		this.numFeechaLikesGiven = numFeechaLikesGiven;
	}
	public int getNumFeechaDislikesGiven() {
		return numFeechaDislikesGiven;
	}
	public void setNumFeechaDislikesGiven(int numFeechaDislikesGiven) {
		this.numFeechaDislikesGiven = numFeechaDislikesGiven;
	}
	public int getNumCommentLikesGiven() {
		return numCommentLikesGiven;
	}
	public void setNumCommentLikesGiven(int numCommentLikesGiven) {
		this.numCommentLikesGiven = numCommentLikesGiven;
	}
	public int getNumCommentDislikesGiven() {
		return numCommentDislikesGiven;
	}
	public void setNumCommentDislikesGiven(int numCommentDislikesGiven) {
		this.numCommentDislikesGiven = numCommentDislikesGiven;
	}
	public int getNumCommentsCreated() {
		return numCommentsCreated;
	}
	public void setNumCommentsCreated(int numCommentsCreated) {
		this.numCommentsCreated = numCommentsCreated;
	}
	
	/**
	 * Needs the annotation for the same reason as the other has-prefixed getters.
	 */
	@JsonProperty("hasSetProfilePic")
	public boolean hasSetProfilePic() {
		return hasSetProfilePic;
	}
	public void setHasSetProfilePic(boolean hasSetProfilePic) {
		this.hasSetProfilePic = hasSetProfilePic;
	}
	
	public int getNumFeechasCreated() {
		return numFeechasCreated;
	}
	public void setNumFeechasCreated(int numFeechasCreated) {
		this.numFeechasCreated = numFeechasCreated;
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its upper and lower halves; for id 85076 the
		// upper half is 0, giving 31 * 1 + 85076 = 85107.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain Profile even
		// with the same userId.
		if (getClass() != obj.getClass())
			return false;
		Profile other = (Profile) obj;
		if (userId != other.userId)
			return false;
		return true;
	}
    /**
     * Builds a new Profile on each call with the admin id, name and picture URLs; every other
     * field keeps its default of false, 0 or null.
     */
    public static Profile feechaAdmin () {
        Profile feechaAdmin = new Profile();
        feechaAdmin.setUsername("feecha_admin");
        feechaAdmin.setUserId(85076);
        feechaAdmin.setPictureUrl("https://images.example/user/85076/profilepic.jpg");
        feechaAdmin.setPictureThumbUrl("https://images.example/user/85076/profilepic_thumb.jpg");
        feechaAdmin.setHasSetProfilePic(true);
        return  feechaAdmin;

    }
}
