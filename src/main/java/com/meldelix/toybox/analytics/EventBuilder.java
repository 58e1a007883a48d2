/*
 * Collects event fields through chained setters and, on send, routes them to one of four
 * AnalyticsManager calls. The call is chosen by the event type, whether a rate is set and whether
 * a user id is set. Fields stay set after send, so calling it again sends with the same fields.
 */
package com.meldelix.toybox.analytics;

import com.meldelix.toybox.ServiceLocator;

/** Builds an analytics event and sends it through the analytics manager. */
public final class EventBuilder {

  private EventType type;
  private String key;
  private String kingdom;
  private String phylum;
  private String className;
  private String family;
  private String genus;
  private String milestone;
  private String channel;
  private String value;
  private String userId;
  private boolean timestamped;
  private String category;
  private Integer rate;

  public EventBuilder(EventType type) {
    this.type = type;
  }

  public void send() {
    AnalyticsManager analytics = ServiceLocator.getAnalytics();

    // With a rate, the sampled count call is used and the timestamp flag is dropped; without one,
    // the detailed call is used, which honours withTimestamp.
    if (type == EventType.Count) {
      if (rate != null) {
        analytics.countEventRate(kingdom, phylum, className, family, value, milestone, category,
            rate);
      } else {
        analytics.countEventDetailed(kingdom, phylum, className, family, value, genus, milestone,
            category, timestamped);
      }
    } else { // type == EventType.Associate
      // Any non-Count type is treated as an association; a user id selects trackAttribution, which
      // adds app and device details and ignores the timestamp flag.
      if (userId != null) {
        analytics.trackAttribution(userId, key, channel);
      } else {
        analytics.trackAssociation(key, channel, phylum, className, family, milestone, timestamped);
      }
    }
  }

  public EventBuilder setKingdom(String kingdom) {
    this.kingdom = kingdom;
    return this;
  }

  public EventBuilder setPhylum(String phylum) {
    this.phylum = phylum;
    return this;
  }

  public EventBuilder setClassName(String className) {
    this.className = className;
    return this;
  }

  public EventBuilder setFamily(String family) {
    this.family = family;
    return this;
  }

  public EventBuilder setValue(String value) {
    this.value = value;
    return this;
  }

  public EventBuilder setMilestone(String milestone) {
    this.milestone = milestone;
    return this;
  }

  public EventBuilder setKey(String key) {
    this.key = key;
    return this;
  }

  public EventBuilder setChannel(String channel) {
    this.channel = channel;
    return this;
  }

  public EventBuilder setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  public EventBuilder setRate(Integer rate) {
    this.rate = rate;
    return this;
  }

  /**
   * Once set on a builder, the flag cannot be cleared.
   */
  public EventBuilder withTimestamp() {
    timestamped = true;
    return this;
  }
}
