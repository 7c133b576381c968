package com.telraria.magicbox.authentication.managers;

import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.ArrayList;

/**
 * The signed-in user's details, as the sign-in stored them.
 */
public class LoginDetailsManager {

    // The login types of the sign-in answer's login_type.
    public static final int LOGIN_TYPE_TEACHER = 1;
    public static final int LOGIN_TYPE_STUDENT = 2;
    public static final int LOGIN_TYPE_INDIVIDUAL_LEARNER = 3;
    public static final int LOGIN_TYPE_INDIVIDUAL_TEACHER = 4;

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

    /**
     * @return the id at that position of getAssignedBookIds.
     */
    public String getAssignedProductId(int index) {
        return assignedBookIds.get(index);
    }

    /**
     * @return the stored login type (LOGIN_TYPE_*), or 0 when none is stored.
     */
    public int getLoginType() {
        try {
            return Integer.parseInt(PersistenceManager.getLoginDetails(PersistenceConstants.KEY_LOGIN_TYPE));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int loginType() {
        return new LoginDetailsManager().getLoginType();
    }

    public static boolean isStudent() {
        return loginType() == LOGIN_TYPE_STUDENT;
    }

    public static boolean isTeacher() {
        return loginType() == LOGIN_TYPE_TEACHER;
    }

    public static boolean isIndividualLearner() {
        return loginType() == LOGIN_TYPE_INDIVIDUAL_LEARNER;
    }

    public static boolean isIndividualTeacher() {
        return loginType() == LOGIN_TYPE_INDIVIDUAL_TEACHER;
    }

    /** Whether the user signed up alone, not through a school. */
    public static boolean isIndividualUser() {
        return isIndividualLearner() || isIndividualTeacher();
    }

    /** Whether the sign-in answer marked the user as one who bought the app's books in a store. */
    public static boolean isEcomUser() {
        return Boolean.parseBoolean(PersistenceManager.getLoginDetails("isEcomUser"));
    }
}
