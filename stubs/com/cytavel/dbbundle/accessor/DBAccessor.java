// Stand-in for the company's user database bundle: the signed-in user's token and id, in memory,
// and the tables a logout clears.
package com.cytavel.dbbundle.accessor;

import com.cytavel.backend.Accounts;

public class DBAccessor {
    private static final DBAccessor INSTANCE = new DBAccessor();
    private final UserAccessor userAccessor = new UserAccessor();

    public static DBAccessor getInstance() { return INSTANCE; }

    public UserAccessor getUserAccessor() { return userAccessor; }

    public UserDB getUserDB() { return userDB; }

    public Database getDatabase() { return database; }

    private final UserDB userDB = new UserDB();
    private final Database database = new Database();

    /** The user table: the signed-in user's id stands for the stored user info. */
    public class UserDB {
        public String getUserInfo() { return userAccessor.getUserId(); }
    }

    /** The database's tables: the user tables hold the signed-in user; no cache tables are kept. */
    public class Database {
        public void clearUserTables() { userAccessor.clearUser(); }
        public void clearCacheTables() { }
    }

    public static class UserAccessor {
        private volatile String token;
        private volatile String userId;

        public String getToken() { return token; }
        public String getUserId() { return userId; }

        /** The signed-in user's phone, as the backend's account record holds it; null when signed out. */
        public String getPhone() {
            String id = userId;
            Accounts.User user = id == null ? null : Accounts.INSTANCE.getUsers().get(id);
            return user == null ? null : user.getPhone();
        }

        public synchronized void saveUser(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public void clearLoginInfo() { clearUser(); }

        public void clearUserInfo() { clearUser(); }

        public synchronized void clearUser() {
            userId = null;
            token = null;
        }
    }
}
