package com.jaltalin.linkus.im.business.contact.core.model;

/**
 * A contact shown in the contact lists: an IM account (buddy or team member) or a team.
 */
public interface IContact {

    /** {@link #getContactType()} of an IM account. */
    int TYPE_BUDDY = 1;
    /** {@link #getContactType()} of a team. */
    int TYPE_TEAM = 2;
    /** {@link #getContactType()} of a member of a team. */
    int TYPE_TEAM_MEMBER = 3;

    /** The IM account, or the team id for a team. */
    String getContactId();

    /** One of TYPE_BUDDY, TYPE_TEAM and TYPE_TEAM_MEMBER. */
    int getContactType();

    String getDisplayName();
}
