/*
 * Holds the user's name, id and picture URL, plus photo and friend lists whose ids are mirrored
 * into photoIds and friendIds. setPhotos and setFriends replace a list and rebuild its id list in
 * place. hasPhotos, which PhotoCache.loadPhoto checks before downloading, turns true once any
 * photo list, even an empty one, is set. The list accessors synchronize on the instance, while
 * setUser writes the name and id fields without locking. Getters return the stored lists
 * themselves, so callers share them.
 */
package com.meldelix.toybox.facebook;

import java.util.ArrayList;
import java.util.List;

public final class UserInfo
{
    private String firstName;
    private String lastName;
    private long userId;
    private String pictureUrl;
    private List<FacebookFriend> photos;
    private List<FacebookFriend> friends;
    private boolean loaded = false;
    /**
     * Starts as an empty list so setPhotos can clear it on its first call.
     */
    private List<Long> photoIds = new ArrayList<Long>();
    private List<Long> friendIds = new ArrayList<Long>();

    public final String getFullName()
    {
        // A null name prints as "null": for example, "Ann" with a null last name gives "Ann null".
        return String.format("%s %s", firstName, lastName);
    }
    public final String getShortName()
    {
        // "Ann" and "Lee" give "Ann L."; a null or empty last name falls back to the full name.
        if (lastName != null && lastName.length() > 0)
        {
            return String.format("%s %s.", firstName, lastName.substring(0, 1));
        }

        return getFullName();
    }
    public final long getUserId()
    {
        return userId;
    }

    public final String getPictureUrl()
    {
        return pictureUrl;
    }
    public final String getFirstName()
    {
        return firstName;
    }
    public final String getLastName()
    {
        return lastName;
    }

    public final synchronized List<FacebookFriend> getFriends()
    {
        return friends;
    }

    public final synchronized List<Long> getFriendIds()
    {
        return friendIds;
    }

    public final synchronized void setFriendIds(List<Long> friendids)
    {
        friendIds = friendids;
    }

    public final void setUser(final long userId, final String firstname, final String lastname,
        final String pictureUrl)
    {
        this.firstName = firstname;
        this.lastName = lastname;
        this.userId = userId;
        this.pictureUrl = pictureUrl;
        loaded = true;
    }

    public final synchronized void setPhotos(final List<FacebookFriend> photos)
    {
        this.photos = photos;
        // The list is cleared in place, so a list previously passed to setPhotoIds is emptied as
        // well.
        this.photoIds.clear();
        if (this.photos != null)
        {
            for (FacebookFriend ff : this.photos)
            {
                this.photoIds.add(ff.getId());
            }
        }
    }

    public final synchronized void setFriends(List<FacebookFriend> friends)
    {
        this.friends = friends;
        // This uses the same in-place rebuild as photoIds, so a list passed to setFriendIds is
        // cleared too.
        this.friendIds.clear();

        if (this.friends != null)
        {
            for (FacebookFriend ff : this.friends)
            {
                this.friendIds.add(ff.getId());
            }
        }
    }

    public final synchronized boolean hasPhotos()
    {
        // Only a null list means "not loaded"; an empty list still counts as having photos.
        return photos != null;
    }

    public final synchronized boolean hasFriends()
    {
        return friends != null;
    }

    public final synchronized List<FacebookFriend> getPhotos()
    {
        return photos;
    }

    public final synchronized List<Long> getPhotoIds()
    {
        return photoIds;
    }

    public final synchronized void setPhotoIds(List<Long> pids)
    {
        photoIds = pids;
    }

    public final synchronized int getPhotoCount()
    {
        // Returns 0 when no photo list has been set.
        return hasPhotos() ? photos.size() : 0;
    }

    public final synchronized int getFriendCount()
    {
        return hasFriends() ? friends.size() : 0;
    }

    /**
     * A linear scan that returns the first photo with a matching id, or null when there is none or
     * no list is set.
     */
    public final synchronized FacebookFriend findPhoto(final long pid)
    {
        if (photos != null)
        {
            for (FacebookFriend f : photos)
            {
                if (pid == f.getId())
                {
                    return f;
                }
            }
        }

        return null;
    }

    public final String toString()
    {
        return String.format("<%s: %d - '%s %s' (%s)>", getClass().getName(), userId, firstName, lastName, pictureUrl);
    }
}
