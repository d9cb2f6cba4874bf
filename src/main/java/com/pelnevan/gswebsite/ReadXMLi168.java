/*
 * Maps a speed UID to a traffic page URL and pulls speed rows out of the HTML of that page. Two
 * parallel arrays are searched together by position. The parser cuts out the first tbody block,
 * runs XPath over its td cells, and builds one SpeedResult for each left-speed, name, right-speed
 * sequence.
 */
package com.pelnevan.gswebsite;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReadXMLi168 {
    /**
     * Entry i pairs with gFreewaySpeedUID[i]. The trailing empty entry has no UID partner, so
     * getURL_speed never returns it.
     */
    public final static String[] gFreewaySpeedUrl =
    {
        "http://traffic.speedsync.example/section/1_0",
        "http://traffic.speedsync.example/section/N1H_0",
        "http://traffic.speedsync.example/section/2_0",
        "http://traffic.speedsync.example/section/3_0",
        "http://traffic.speedsync.example/section/N3A_0",
        "http://traffic.speedsync.example/section/4_0",
        "http://traffic.speedsync.example/section/5_0",
        "http://traffic.speedsync.example/section/6_0",
        "http://traffic.speedsync.example/section/8_0",
        "http://traffic.speedsync.example/section/10_0",
        "http://traffic.speedsync.example/section/0_62",
        "http://traffic.speedsync.example/section/0_64",
        "http://traffic.speedsync.example/section/0_66",
        "http://traffic.speedsync.example/section/0_68",
        "http://traffic.speedsync.example/section/0_72",
        "http://traffic.speedsync.example/section/0_74",
        "http://traffic.speedsync.example/section/0_76",
        "http://traffic.speedsync.example/section/0_78",
        "http://traffic.speedsync.example/section/0_82",
        "http://traffic.speedsync.example/section/0_84",
        "http://traffic.speedsync.example/section/0_86",
        "http://traffic.speedsync.example/section/0_88",
        "http://traffic.speedsync.example/section/N3K_0",
        "http://traffic.speedsync.example/section/N3N_0",
        ""
    };
    /**
     * Must keep the same order as gFreewaySpeedUrl, because lookups match by index only.
     */
    public static int[] gFreewaySpeedUID =
    {
        //1
        10010,
        //1H
        10019,
        //2
        10020,
        //3
        10030,
        //3A
        10031,
        //4
        10040,
        //5
        10050,
        //6
        10060,
        //8
        10080,
        //10
        10100,
        //62
        20620,
        //64
        20640,
        //66
        20660,
        //68
        20680,
        //72
        20720,
        //74
        20740,
        //76
        20760,
        //78
        20780,
        //82
        20820,
        //84
        20840,
        //86
        20860,
        //88
        20880,
        //3K
        10038,
        //3N
        10039

    };
    public final static String getURL_speed( int ID)
    {
        String szURL="";
        // Linear search: for example, 10020 matches index 2 and returns the third URL. An ID that
        // matches nothing returns the initial empty szURL.
        for(int i=0;i<gFreewaySpeedUID.length;i++)
        {
            if(ID == gFreewaySpeedUID[i])
            {
                szURL = gFreewaySpeedUrl[i];
                break;
            }

        }
        return szURL;
    }

    public static i168Result xPathParse_GetSpeedResult(byte[] doc) {
        // The bytes are decoded with the platform default charset.
        String temp = new String(doc);
        i168Result res = null;
        int index = temp.indexOf("<tbody");
        int end = temp.indexOf("</tbody");
        // Returns null when either tag is absent or the closing tag comes before the opening tag.
        if (index < 0 || end < index) {
            return res;
        }
        // Adding 8 to the start of "</tbody" keeps its closing ">". If it starts at 100, the cut
        // ends at 108, so the fragment is well-formed as XML.
        temp = temp.substring(index, end+8);

        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
       i168Result.SpeedResult obj = null;
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(temp.getBytes());
            String expression = "//td";
            NodeList tdNodeList =
                    (NodeList)xPath.evaluate(expression,
                            new InputSource(is), XPathConstants.NODESET);
            // If td cells exist but none match the classes, the result is a non-null object with
            // an empty list.
            if(tdNodeList!=null&&tdNodeList.getLength()>0){
                res = new i168Result();
                res.list = new  ArrayList<i168Result.SpeedResult>();
                // Cells are read in document order. A "speed speedLeft" cell starts a new row,
                // "sec_name" sets its name, and "speed speedRight" completes the row and appends
                // it. Class names must match exactly, apart from letter case.
                for (int i = 0; i < tdNodeList.getLength(); i++) {
                    Node tdNode = tdNodeList.item(i);
                    Element tdElement = (Element)tdNode;
                    String clazz = tdElement.getAttribute("class");
                    if (clazz.equalsIgnoreCase("speed speedLeft")) {
                        obj = new i168Result.SpeedResult();
                        obj.speedL = tdNode.getTextContent();
                    }
                    if (obj!=null && clazz.equalsIgnoreCase("sec_name")) {
                        obj.name = tdNode.getTextContent();
                    }
                    if (obj!=null && clazz.equalsIgnoreCase("speed speedRight")) {
                        obj.speedR = tdNode.getTextContent();
                        res.list.add(obj);
                    }
                }
            }
        } catch (XPathExpressionException e) {
            // The stack trace is printed, and whatever res holds at that point is returned.
            e.printStackTrace();
        }
       return res;
    }
}
