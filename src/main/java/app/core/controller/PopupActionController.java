/*
 * Starts the home screen through a main intent in the home category, with FLAG_ACTIVITY_NEW_TASK
 * so the held context can start it even when that context is not an Activity.
 */
package app.core.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Home (action 1002): brings up the home screen.
 */
public class PopupActionController {

    private Context context;

    public PopupActionController(Context context) {
        this.context = context;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
