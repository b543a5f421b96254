/*
 * Stores the signed-in account as the one row of its table and tells ObserverManager's observers
 * after an add or an avatar or nickname change; updateLogin and deleteUser change the row without
 * notifying. getUser returns that row, or null when the table is empty or the query fails.
 */
package com.fenvimex.microcar.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.fenvimex.microcar.MyApp;
import com.fenvimex.microcar.observer.ObserverManager;
import com.fenvimex.microcar.responbean.LoginRsp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginDao {
    private DataBaseHelper helper;
    private Dao<LoginRsp.LoginReturnDataBean, Integer> loginDao;
    private Context context;

    public LoginDao(Context context) {
        this.context = context;
        helper = DataBaseHelper.getInstance(context);
        try {
            loginDao = helper.getDao(LoginRsp.LoginReturnDataBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加 账号
     */
    public void addLogin(LoginRsp.LoginReturnDataBean user) {
        try {
            // Deleting before create keeps a single account row, so the first row getUser reads is
            // the latest login; if either call throws, observers are not told.
            loginDao.deleteBuilder().delete();
            loginDao.create(user);
            ObserverManager.getInstance().notifyObserver();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLogin(LoginRsp.LoginReturnDataBean user) {
        try {
            // ORMLite matches the row by the bean's id field; no observer notification is sent,
            // unlike the column updates below.
            loginDao.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateUserAvatarByID(String MemberID, String Avatar) {
        try {
            UpdateBuilder<LoginRsp.LoginReturnDataBean, Integer> update = loginDao.updateBuilder();
            // The strings must match the stored column names; if no row has this MemberID nothing
            // changes, yet observers are still notified.
            update.updateColumnValue("Avatar", Avatar).where().eq("MemberID", MemberID);
            update.update();
            ObserverManager.getInstance().notifyObserver();
        } catch (SQLException e) {
            e.printStackTrace();
            MyApp.getInstance().Log.d(e);
        }
    }

    public void updateUserNickNameByID(String MemberID, String NickName) {
        try {
            UpdateBuilder<LoginRsp.LoginReturnDataBean, Integer> update = loginDao.updateBuilder();
            update.updateColumnValue("NickName", NickName).where().eq("MemberID", MemberID);
            update.update();
            ObserverManager.getInstance().notifyObserver();
        } catch (SQLException e) {
            e.printStackTrace();
            MyApp.getInstance().Log.d(e);
        }
    }

    /**
     * 删除用户
     */
    public void deleteUser() {
        try {
            // Clears every stored account without notifying observers; getUser then returns null.
            loginDao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取出 账号
     */
    public LoginRsp.LoginReturnDataBean getUser() {
        List<LoginRsp.LoginReturnDataBean> login = new ArrayList<LoginRsp.LoginReturnDataBean>();
        try {
            login = loginDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return login.size() == 0 ? null : login.get(0);
    }
}
