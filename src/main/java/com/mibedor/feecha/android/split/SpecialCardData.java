package com.mibedor.feecha.android.split;

import com.mibedor.feecha.android.data.clientserver.UserChannel;

/**
 * This class is used to encapsulate info that a CardData could contain.
 * Special features are created via this.
 */
public class SpecialCardData extends CardViewData {

  /**
   * The type of this special card.
   */
  private SpecialCardType cardType;

  /**
   * The actual channel the feecha-user is on.
   */
  private UserChannel currentChannel;

  /**
   * A suggested channel that a feecha-user could join.
   */
  private UserChannel suggestedChannel;

  /**
   * A currentChannel getter
   *
   * @return The current channel
   */
  public UserChannel getCurrentChannel() {
    return currentChannel;
  }

  /**
   * A currentChannel setter
   *
   * @param currentChannel
   */
  public void setCurrentChannel(UserChannel currentChannel) {
    this.currentChannel = currentChannel;
  }

  /**
   * Used to construct special cards that involve only the current channel.
   *
   * @param cardType       The card type that the special card is.
   * @param currentChannel The current channel that the feecha-user is joined to.
   */
  public SpecialCardData(SpecialCardType cardType, UserChannel currentChannel) {
    // Each constructor marks the base data as SPECIAL_CARD; the channels are stored as given.
    super(Type.SPECIAL_CARD);
    setCardType(cardType);
    this.currentChannel = currentChannel;
  }


  /**
   * Used to construct special cards that have channels involved.
   *
   * @param cardType         The card type that the special card is.
   * @param currentChannel   The current channel that the feecha-user is joined to.
   * @param suggestedChannel The suggested channel that we're endorsing to the feecha-user.
   */
  public SpecialCardData(SpecialCardType cardType, UserChannel currentChannel, UserChannel suggestedChannel) {
    super(Type.SPECIAL_CARD);
    setCardType(cardType);

    this.currentChannel = currentChannel;
    this.suggestedChannel = suggestedChannel;
  }

  /**
   * Used to construct special cards only.
   *
   * @param cardType The card type that this special card is.
   */
  public SpecialCardData(SpecialCardType cardType) {
    // Both channels stay null for cards built this way.
    super(Type.SPECIAL_CARD);
    setCardType(cardType);
  }

  /**
   * Gets the card type.
   *
   * @return The card type.
   */
  public SpecialCardType getCardType() {
    return cardType;
  }

  /**
   * Sets the card type.
   *
   * @param cardType The card type to set.
   */
  public void setCardType(SpecialCardType cardType) {
    this.cardType = cardType;
  }

  /**
   * A suggestedChannel getter
   *
   * @return The suggested channel
   */
  public UserChannel getSuggestedChannel() {
    return suggestedChannel;
  }

  /**
   * A suggestedChannel setter
   *
   * @param suggestedChannel
   */
  public void setSuggestedChannel(UserChannel suggestedChannel) {
    this.suggestedChannel = suggestedChannel;
  }

  /**
   * Basic hashcode generator.
   */
  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal cards hash alike. A null field adds 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((cardType == null) ? 0 : cardType.hashCode());
    result = prime * result + ((currentChannel == null) ? 0 : currentChannel.hashCode());
    result = prime * result + ((suggestedChannel == null) ? 0 : suggestedChannel.hashCode());
    return result;
  }

  /**
   * Basic equals method.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match, so a subclass instance is never equal to a SpecialCardData.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SpecialCardData other = (SpecialCardData) obj;
    // Enum constants can be compared by identity.
    if (cardType != other.cardType) {
      return false;
    }
    if (currentChannel == null) {
      if (other.currentChannel != null) {
        return false;
      }
    } else if (!currentChannel.equals(other.currentChannel)) {
      return false;
    }
    if (suggestedChannel == null) {
      if (other.suggestedChannel != null) {
        return false;
      }
    } else if (!suggestedChannel.equals(other.suggestedChannel)) {
      return false;
    }
    return true;
  }

}
