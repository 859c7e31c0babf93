/*
 * Stand-in for the mall module's user bean (the mall module is not in this repository; see README):
 * the user that the app hands to the mall, as JSON.
 */
package bean;

public class UserBean {
    private String name;
    private String xmadd;
    private String xmmc;
    private String ldmc;
    private String unitid;
    private String roomid;
    private String LXDH;
    private String tel;

    public void setName(String name) {
        this.name = name;
    }

    public void setXmadd(String xmadd) {
        this.xmadd = xmadd;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public void setLdmc(String ldmc) {
        this.ldmc = ldmc;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setLXDH(String LXDH) {
        this.LXDH = LXDH;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
