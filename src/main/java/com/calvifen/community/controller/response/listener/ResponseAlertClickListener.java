/*
 * Click handler that asks the user to confirm, then reports a response in a thread to the forum
 * moderator through ResponseDataManager.alertResponse and shows the outcome in a Snackbar. The
 * context, thread and response are held through weak references, so this listener never keeps them
 * alive. Each step checks them again and stops with a log line, plus an error Snackbar when only
 * the thread or response is gone. Control passes from onClick to showConfirmDialog, and the
 * positive button then calls sendAlert.
 */
package com.calvifen.community.controller.response.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.calvifen.community.R;
import com.calvifen.community.helper.LoginHelper;
import com.calvifen.community.helper.connection.DataSource;
import com.calvifen.community.model.ModelPhpReceptionListener;
import com.calvifen.community.model.datamanager.ResponseDataManager;
import com.calvifen.community.model.entity.LinkInfo;
import com.calvifen.community.model.entity.Response;
import com.calvifen.community.model.entity.User;

import java.lang.ref.WeakReference;

public class ResponseAlertClickListener implements View.OnClickListener{

    /**
     * A listener attached to a long-lived view does not hold the activity or the entities; the
     * caller must keep the thread and response referenced elsewhere, or they can be cleared before
     * the click.
     */
    private WeakReference<Context> contextReference;
    private WeakReference<com.calvifen.community.model.entity.Thread> threadReference;
    private WeakReference<Response> responseReference;
    public ResponseAlertClickListener(@NonNull Context context, @NonNull com.calvifen.community.model.entity.Thread thread,
                                      @NonNull Response response){
        this.contextReference = new WeakReference<>(context);
        this.threadReference = new WeakReference<>(thread);
        this.responseReference = new WeakReference<>(response);
    }
    @Override
    public void onClick(View v) {
        // With no context, no Snackbar is shown, because its message text is read from the
        // context.
        if(contextReference.get()== null){
            Log.e("AUFCOM", "No context provided. Impossible to alert the response");
        }
        else if(threadReference.get()==null || responseReference.get()==null){
            Log.e("AUFCOM", "No Thread or Response object provided. Impossible to alert the response");
            Snackbar.make(v, contextReference.get().getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
        }
        else {
            // The clicked view is passed on so the later Snackbars attach to it.
            showConfirmDialog(v);
        }
    }

    private void showConfirmDialog(final View v){
        if(contextReference != null && contextReference.get() !=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contextReference.get(), R.style.Dialog_Alert);
            builder.setMessage(R.string.vous_allez_alerter_le_moderateur_forum)
                    .setPositiveButton(R.string.oui_maj, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The references are checked again in sendAlert because the user may
                            // answer the dialog long after the click.
                            sendAlert(v);
                        }
                    })
                    .setNegativeButton(R.string.non_maj, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void sendAlert(final View v){
        if(contextReference.get()== null){
            Log.e("AUFCOM", "No context provided. Impossible to alert the response");
        }
        else if(threadReference.get()==null || responseReference.get()==null){
            Log.e("AUFCOM", "No Thread or Response object provided. Impossible to alert the response");
            Snackbar.make(v, contextReference.get().getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
        }
        else{
            // Stays null for a signed-out user, so alertResponse then gets no user.
            User connectedUser = null;
            if(LoginHelper.isUserLoggedIn(contextReference.get())){
                connectedUser = LoginHelper.getUserStoredInfos(contextReference.get());
            }
            final View parentView = v;
            // The context is read again inside the callbacks because the request completes later,
            // after which the screen may be gone.
            ResponseDataManager.alertResponse(contextReference.get(), threadReference.get(), responseReference.get(),
                    connectedUser, new ModelPhpReceptionListener<Void>() {
                // Link info plays no part in this alert.
                @Override
                public void onLinkInfoReady(LinkInfo link) {

                }

                @Override
                public void onReceptionCompleted(Void receivedObject, DataSource dataSource) {
                    if(contextReference != null && contextReference.get()!=null) {
                        // Both callbacks show a Snackbar only while the context still exists and
                        // the view still has a parent, since Snackbar.make searches the view's
                        // parents for a container.
                        if(parentView != null && parentView.getParent() !=null){
                            Snackbar.make(parentView, contextReference.get().getString(R.string.alert_message_succes), Snackbar.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onReceptionFailed(String errorCode, DataSource dataSource) {
                    if(contextReference != null && contextReference.get()!=null) {
                        if(parentView != null && parentView.getParent() !=null){
                            // Failure always shows the generic internal-error text; errorCode and
                            // dataSource are not used.
                            Snackbar.make(parentView, contextReference.get().getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
