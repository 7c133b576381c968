package com.telraria.magicbox.authentication.managers;

import java.util.ArrayList;

/**
 * The signed-in user's details, as the sign-in stored them.
 */
public class LoginDetailsManager {

    private final ArrayList<String> assignedBookIds = new ArrayList<String>();

    /**
     * @return the ids of the products the user has, in the order they were given.
     */
    public ArrayList<String> getAssignedBookIds() {
        return assignedBookIds;
    }

    public void addAssignedBookIds(ArrayList<String> ids) {
        assignedBookIds.addAll(ids);
    }
}
