/*
 * Network settings response with a status string plus IP address, subnet mask, gateway and two DNS
 * servers, each held as an Integer rather than as a dotted string. The six-argument constructor
 * fills all fields in one step. The empty constructor leaves them null until the setters run. The
 * inherited result code stays null with either constructor.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_DHCP extends G30Res_Base{

    private static final long serialVersionUID = -1712680559356310783L;

    /**
     * Constructors
     */
    public G30Response_DHCP() {

    }

    /**
     * Constructors
     */
    public G30Response_DHCP(String status, Integer ip , Integer subMask, Integer gateway, Integer priDNS, Integer secDNS) {
        this.status = status;
        this.ip = ip;
        this.subnetMask = subMask;
        this.gateway = gateway;
        this.primary_dns = priDNS;
        this.secondary_dns = secDNS;

    }

    private String status;
    /**
     * Address fields are boxed Integers, so null means not set, and callers must check for it
     * before unboxing. This class does not define how the number maps to the four parts of an
     * address.
     */
    private Integer ip;
    private Integer subnetMask;
    private Integer gateway;
    private Integer primary_dns;
    private Integer secondary_dns;



    /**
     * Getter and Setter of status
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Getter and Setter of Ip
     */
    public Integer getIp() {
        return ip;
    }

    public void setIp(Integer ip) {
        this.ip = ip;
    }

    /**
     * Getter and Setter of SubnetMask
     */
    public Integer getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(Integer subMask) {
        this.subnetMask = subMask;
    }

    /**
     * Getter and Setter of Gateway
     */
    public Integer getGateway() {
        return gateway;
    }

    public void setGateway(Integer gw) {
        this.gateway = gw;
    }

    /**
     * Getter and Setter of PrimaryDNS
     */
    public Integer getPrimary_dns() {
        return primary_dns;
    }

    public void setPrimary_dns(Integer pridns) {
        this.primary_dns = pridns;
    }


    /**
     * Getter and Setter of SecondaryDNS
     */
    public Integer getSecondary_dns() {
        return secondary_dns;
    }

    public void setSecondary_dns(Integer secdns) {
        this.secondary_dns = secdns;
    }


}
