/*
 * Maps a member's profile to the user table: a server-assigned long key plus key, username, image
 * URL, email, names, gender, birthdate, place and interests. Password and access token carry no
 * DatabaseField annotation, so a User read from the table has both null until they are set.
 * Because neither field is transient, Java serialization of an instance writes them too, and a
 * non-null AccessToken must then be serializable itself. The annotations share their column names
 * with the constants.
 */
package com.calvifen.community.model.entity;

import com.calvifen.community.model.dao.UserDao;
import com.calvifen.community.model.entity.user.AccessToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite entity for the "user" table. Also used as the connected user, who carries the access
 * token and the password (neither is stored in the table). Identity is the identifier alone:
 * equals and hashCode ignore every other field.
 */
@DatabaseTable(tableName = User.TABLE_NAME, daoClass = UserDao.class)
public class User implements Serializable {

    /**
     * The key column is named identifier, not id, so queries must use ID rather than a literal
     * "id".
     */
    public static final String TABLE_NAME = "user";
    public static final String ID = "identifier";
    public static final String KEY = "key";
    public static final String USERNAME = "username";
    public static final String USER_IMAGE_URL = "userImageUrl";
    public static final String EMAIL = "email";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String GENDER = "gender";
    public static final String BIRTHDATE = "birthdate";
    public static final String PLACE = "place";
    public static final String INTERESTS = "interests";

    /**
     * The server identifier; never generated, so it must be set before create.
     */
    @DatabaseField(canBeNull = false, columnName = User.ID, id = true, generatedId = false)
    private long identifier;

    /**
     * key is a plain text column, separate from the numeric identifier that serves as primary key.
     */
    @DatabaseField(columnName = User.KEY)
    private String key;

    @DatabaseField(columnName = User.USERNAME)
    private String username;

    @DatabaseField(columnName = User.USER_IMAGE_URL)
    private String userImageUrl;

    @DatabaseField(columnName = User.EMAIL)
    private String email;

    @DatabaseField(columnName = User.FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = User.LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = User.GENDER)
    private String gender;

    /**
     * birthdate goes through ORMLite's default Date mapping and stays null until set.
     */
    @DatabaseField(columnName = User.BIRTHDATE)
    private Date birthdate;

    @DatabaseField(columnName = User.PLACE)
    private String place;

    @DatabaseField(columnName = User.INTERESTS)
    private String interests;

    /**
     * Not a column: kept in memory (and in the preferences by LoginHelper) only.
     */
    private String password;

    /**
     * Not a column: the OAuth token of the connected user.
     */
    private AccessToken accessToken;

    /**
     * ORMLite creates the objects it reads through this constructor. identifier starts at 0 and
     * every other field at null.
     */
    public User() {
    }

    public long getIdentifier() {
        return identifier;
    }

    /**
     * With generatedId false, ORMLite inserts this value as is, so it must be set before create. A
     * second create with the same value fails on the primary key.
     */
    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        // Only identifier is compared, so a row loaded from the table equals the signed-in User
        // with the same id even when username, token or other fields differ.
        return identifier == user.identifier;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, the same value Long.hashCode
        // gives. Example: identifier 4294967297 has high half 1 and low half 1, so the hash is 1 ^
        // 1 = 0.
        return (int) (identifier ^ (identifier >>> 32));
    }

    @Override
    public String toString() {
        // Prints only the id, username and image URL, leaving out email, password and token.
        return "User{" +
                "identifier=" + identifier +
                ", username='" + username + '\'' +
                ", userImageUrl='" + userImageUrl + '\'' +
                '}';
    }
}
