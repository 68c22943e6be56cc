// Stand-in for Google+ sign-in (sign-in service, no registry serves it): answers with the account that
// GoogleApiClient's system properties give, once the client is connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) return null;
            return new Person(GoogleApiClient.getAccountValue("name"), GoogleApiClient.getAccountValue("photo"));
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.getAccountValue("email") : null;
        }
    }
}
