// Stand-in for the company's user database bundle: the signed-in user's token and id, in memory.
package com.cytavel.dbbundle.accessor;

import com.cytavel.backend.Accounts;

public class DBAccessor {
    private static final DBAccessor INSTANCE = new DBAccessor();
    private final UserAccessor userAccessor = new UserAccessor();

    public static DBAccessor getInstance() { return INSTANCE; }

    public UserAccessor getUserAccessor() { return userAccessor; }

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

        public synchronized void clearUser() {
            userId = null;
            token = null;
        }
    }
}
