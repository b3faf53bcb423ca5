// Stand-in for the collaboration service library: sends the invitation mail of a room.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;

public interface IRoomInvite
{
    void sendInvite(String subject, String message, String[] to, String[] cc) throws DfException;
}
