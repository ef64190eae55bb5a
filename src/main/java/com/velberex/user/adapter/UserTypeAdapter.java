/*
 * Reads a user from JSON that holds either a numeric id or a full object, for use with Gson.
 */
package com.velberex.user.adapter;

import com.velberex.user.model.User;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UserTypeAdapter extends TypeAdapter<User> {

    private final Gson mGson;

    UserTypeAdapter(Gson gson) {
        mGson = gson;
    }

    @Override
    public void write(JsonWriter out, User value) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public User read(JsonReader in) throws IOException {
        // A user may be sent either as a bare id or as a full object
        switch (in.peek()) {
            case NUMBER:
                // A bare number yields a user built from that id alone, with every other field
                // left as that constructor sets it.
                return new User(in.nextInt());
            case BEGIN_OBJECT:
                // A full object is handed to the Gson instance given at construction.
                return mGson.fromJson(in, User.class);
            default:
                throw new RuntimeException("Expected object or string, not " + in.peek());
        }
    }
}
