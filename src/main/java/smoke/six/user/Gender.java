/*
 * The genders a user can give for themselves or search for. They are stored and sent by enum name.
 */
package smoke.six.user;

public enum Gender {MALE, FEMALE}
