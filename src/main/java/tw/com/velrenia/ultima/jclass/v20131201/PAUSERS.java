/*
 * User record for this data version that extends the base PAUSERS with mileage, fbid, visibility
 * and navigation status. It converts both ways with the string-only UPAUSERS of the same version.
 * The UPAUSERS constructor parses numeric text into Integer and Long fields and date text into
 * Dates. ToUPAUSERS turns the same fields back into strings. clone copies field by field.
 */
package tw.com.velrenia.ultima.jclass.v20131201;

import com.pelnevan.M7.PapagoJNI;

import java.util.Date;

import tw.com.velrenia.data.ultima.v20131201.UPAUSERS;

public class PAUSERS extends tw.com.velrenia.ultima.jclass.PAUSERS {

    private static final long serialVersionUID = -3712872202503234875L;

    public String mileage;
    public String fbid;
    public String visible;

    public NaviStatus naviStatus;

    public PAUSERS(){
        super();
        mileage = "";
        fbid = "";
        naviStatus = new NaviStatus();
    }

    /**
     * Numeric strings go through Integer.valueOf and Long.valueOf without a catch, so non-numeric
     * text throws NumberFormatException out of this constructor.
     */
    public PAUSERS(UPAUSERS upausers){
        super();

        gid = upausers.gid;
        name = upausers.name;
        profile_icon_id = upausers.profile_icon_id;
        thankscount = Integer.valueOf(upausers.thankscount);
        getthankscount = Integer.valueOf(upausers.getthankscount);
        speed = Integer.valueOf(upausers.speed);
        // Both dates share one try, so if either fails to parse, both become the current time.
        try {
            createtime = PapagoJNI.sdf_timezone_utc.parse(upausers.createtime);
            lastupdatetime = PapagoJNI.sdf_timezone_utc.parse(upausers.lastupdatetime);
        } catch (Exception e) {
            createtime = new Date();
            lastupdatetime = new Date();
        }
        visible = upausers.visible;
        motd = upausers.motd;
        lx = Long.valueOf(upausers.lx);
        ly = Long.valueOf(upausers.ly);
        snaplx = Long.valueOf(upausers.snaplx);
        snaply = Long.valueOf(upausers.snaply);
        mileage = upausers.mileage;
        fbid = upausers.fbid;
    }

    /**
     * naviStatus is not copied into the returned UPAUSERS.
     */
    @Override
    public tw.com.velrenia.data.ultima.UPAUSERS ToUPAUSERS(){
        // Mirror of the UPAUSERS constructor: numbers become decimal strings through
        // String.valueOf, and dates are formatted with the same formatter that the constructor
        // parses with.
        UPAUSERS upausers = new UPAUSERS();

        upausers.gid = gid;
        upausers.name = name;
        upausers.profile_icon_id = profile_icon_id;
        upausers.thankscount = String.valueOf(thankscount);
        upausers.getthankscount = String.valueOf(getthankscount);
        upausers.speed = String.valueOf(speed);
        // If formatting either date throws, both output dates are written as the current time.
        try {
            upausers.createtime = PapagoJNI.sdf_timezone_utc.format(createtime);
            upausers.lastupdatetime = PapagoJNI.sdf_timezone_utc.format(lastupdatetime);
        } catch (Exception e) {
            upausers.createtime = PapagoJNI.sdf_timezone_utc.format(new Date());
            upausers.lastupdatetime = PapagoJNI.sdf_timezone_utc.format(new Date());
        }
        upausers.visible = visible;
        upausers.motd = motd;
        upausers.lx = String.valueOf(lx);
        upausers.ly = String.valueOf(ly);
        upausers.snaplx = String.valueOf(snaplx);
        upausers.snaply = String.valueOf(snaply);
        upausers.mileage = mileage;
        upausers.fbid = fbid;

        return upausers;
    }

    /**
     * Shallow copy: createtime, lastupdatetime and naviStatus are shared references, so changing
     * the Date objects or the NaviStatus through one copy shows in the other. The NaviStatus made
     * by the no-arg constructor is replaced by the shared one.
     */
    public PAUSERS clone(){
        PAUSERS newU = new PAUSERS();
        newU.gid = this.gid;
        newU.name = this.name;
        newU.profile_icon_id = this.profile_icon_id;
        newU.thankscount = this.thankscount;
        newU.getthankscount = this.getthankscount;
        newU.speed = this.speed;
        newU.createtime = this.createtime;
        newU.lastupdatetime = this.lastupdatetime;
        newU.visible = this.visible;
        newU.motd = this.motd;
        newU.lx = this.lx;
        newU.ly = this.ly;
        newU.snaplx = this.snaplx;
        newU.snaply = this.snaply;
        newU.mileage = this.mileage;
        newU.fbid = this.fbid;
        newU.naviStatus = this.naviStatus;
        return newU;
    }
}
