package com.drarotro.common;

import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.common.utils.OBConfigurationKey;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared by the whole application, set up at start from the configuration.
 * Observers are told when buyers are added or removed.
 */
@SuppressWarnings("deprecation")
public class SharedVariables extends Observable {

    private static final int DEFAULT_NB_DECIMAL = 2;

    private static SharedVariables instance;

    private final Set<String> filesProcessingToThumbnail = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private int nbDecimal = DEFAULT_NB_DECIMAL;
    private MongoDBStatus mongodbStatus = MongoDBStatus.AVAILABLE;
    private final String uidcomputer;
    private final OBCrypto dataCrypto;

    private SharedVariables() {
        uidcomputer = computeUidComputer();
        dataCrypto = new OBCrypto(uidcomputer);
    }

    public static synchronized SharedVariables getInstance() {
        if (instance == null) {
            instance = new SharedVariables();
        }
        return instance;
    }

    /** Reads the shared values of the configuration. */
    public void init(IOBConfiguration configuration) {
        nbDecimal = configuration.getInt(OBConfigurationKey.KEY_NUMBER_NB_DECIMAL, DEFAULT_NB_DECIMAL);
    }

    /**
     * @return the gap under which two amounts with nbDecimal decimals are the same amount (half a unit of the last decimal)
     */
    public static double getDecimalAcceptableGap(int nbDecimal) {
        return 0.5 / Math.pow(10, nbDecimal);
    }

    public double getDecimalAcceptableGap() {
        return getDecimalAcceptableGap(nbDecimal);
    }

    public int getNbDecimal() {
        return nbDecimal;
    }

    /** @return a DecimalFormat pattern with the shared number of decimals, e.g. "0.00" */
    public String getDecimalFormat() {
        return nbDecimal > 0 ? "0." + "0".repeat(nbDecimal) : "0";
    }

    public MongoDBStatus getMongodbStatus() {
        return mongodbStatus;
    }

    public void setMongodbStatus(MongoDBStatus mongodbStatus) {
        this.mongodbStatus = mongodbStatus;
    }

    /** @return an identifier of this computer, stable from one start to the next */
    public String getUidcomputer() {
        return uidcomputer;
    }

    public OBCrypto getDataCrypto() {
        return dataCrypto;
    }

    public void notifyObserversByUs(String event) {
        setChanged();
        notifyObservers(event);
    }

    /** @return false if the file is already being turned into thumbnails */
    public boolean tryToRegisterFileProcessingToThumbnail(String path) {
        return filesProcessingToThumbnail.add(path);
    }

    public void unRegisterFileProcessingToThumbnail(String path) {
        filesProcessingToThumbnail.remove(path);
    }

    private static String computeUidComputer() {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            name = System.getProperty("user.name", "") + System.getProperty("os.name", "");
        }
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
