// Local stand-in for the app's API server: the records it keeps in memory.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain records with public fields, so fastjson fills them straight from seed.json. Field names
 * that start with a capital letter are the ones seed.json uses; lower-case ones (times in epoch
 * milliseconds and the like) are worked out by {@link Store} while loading or changed by requests.
 */
final class Model {
    private Model() {
    }

    public static class Settings {
        public String ContactPhone, WxAppId, WxPartnerId, AlipayAppId, PayKey, InsuranceTips, TakeCarTips;
        public double ElsePlaceReturnFee, InviteReward;
        public int VerifyCodeMinutes = 10;
    }

    public static class Member {
        public String ID, MobileNo, Password, NickName, Name, Avatar, LevelID, RecommendMobileNo, MerchantID;
        public int Sex, RenterAuthStatus = 1, CarOwnerAuthStatus = 1;
        public double Balance;
    }

    /** Answers of SubmitRenterAuth; status lives on the member. */
    public static class RenterAuth {
        public String ID, MemberID, MerchantID, Name, IDCard, LicenseNo, IssueDate, CarClass, AuditBy, AuditRemark;
        public String IDCardImage_Front, IDCardImage_Back, IDCardImage_Hand;
        public String DriverLicenseImage_Front, DriverLicenseImage_Back, DriverLicenseImage_Hand;
        public long created, audited;
    }

    public static class City {
        public int ID, ProvinceID;
        public String CityName, Spell, ZipCode, FirstLetter;
        public boolean IsHot, IsOpen;
    }

    public static class Banner {
        public int Type, JumpType;
        public String Title, Image, Link;
    }

    public static class Brand {
        public String ID, Name, Logo, FirstLetter;
        public int IsHot;
    }

    public static class CarModel {
        public String ID, CarBrandID, Name;
    }

    /** Id/name pairs: car levels, gearboxes, engine sizes, seats, banks, licence classes. */
    public static class Named {
        public String ID, Name;
    }

    public static class Merchant {
        public String MerchantID, MerchantName;
    }

    public static class Level {
        public String ID, Name;
        public double Price;
        public int Rank;
    }

    /** The car's on-board unit, answered as OdbData. */
    public static class Obd {
        public String BlueCarsig, Voltage, BluetoothName, DeviceNo;
        public int Devicetype, BluetoothId, IsBindBluetooth, Gps, Network;
    }

    public static class Car {
        public String ID, Name, Description, CarNo, CarColor, CarRegisterTime, Mileage, QrCode, TakeCarAddress;
        public String CarBrandID, CarModelID, CarLevelID, CarTransmissionID, CarCapID, CarSeatsID;
        public double HourPrice, DayPrice, RentDepositPrice, IllegalDepositPrice, InsurancePrice, Latitude, Longitude, Star;
        public int IsRecommend, PreferentialType, IsMp3, IsGps, IsSelfTakeCar, Status = 1, RentDeadlineDays = 90;
        public List<String> Images = new ArrayList<>();
        public Obd Obd = new Obd();
        public long deadline;
        public String lastCommand;
    }

    public static class Trace {
        public int Status;
        public String StatusTip;
        public long time;
    }

    public static class Order {
        public String OrderNo, MemberID, CarID, AppointmentCode;
        public int Status;
        public double StartInHours, Hours; // seed only
        public boolean Appointment, ElsePlaceReturn, elsewhere;
        public String takeAddress, returnAddress, parkingNo, environmentImage;
        public double takeLat, takeLng, returnLat, returnLng;
        public double hourPrice, dayPrice, rentDeposit, illegalDeposit, totalRent, extraFee, payable;
        public long created, start, end, pickedUp, returned;
        public List<String> imagesBefore = new ArrayList<>(), imagesAfter = new ArrayList<>();
        public List<Trace> trace = new ArrayList<>();
    }

    public static class Comment {
        public int ID;
        public String OrderNo, MemberID, CarID, Content;
        public float Star;
        public long time;
    }

    public static class Record {
        public String ID, MemberID, Remark;
        public double Money, balanceAfter;
        public long MinutesAgo; // seed only
        public long time;
    }

    public static class Favorite {
        public String MemberID, TargetID;
        public int Type;
        public long time;
    }

    /** One pay-parameter request: what it pays for, waiting for the provider's notify. */
    public static class Payment {
        public String tradeNo, number, kind, channel;
        public double amount;
        public boolean paid;
    }

    public static class Recharge {
        public String rechargeNo, memberId, levelId;
        public double amount;
        public boolean paid;
        public long created;
    }

    public static class VerifyCode {
        public String code, purpose;
        public long expires;
    }
}
