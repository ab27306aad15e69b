package org.zenladex.treesfamilies;

public class DBDNA {
    int id;
    int personId;
    String x0;
    String y0;

    double x1;
    double y1;

    double x2;
    double y2;

    double x3;
    double y3;

    double x4;
    double y4;

    double x5;
    double y5;

    double x6;
    double y6;

    double x7;
    double y7;

    double x8;
    double y8;

    double x9;
    double y9;

    double x10;
    double y10;

    double x11;
    double y11;

    double x12;
    double y12;

    double x13;
    double y13;

    double x14;
    double y14;

    double x15;
    double y15;

    double x16;
    double y16;

    double x17;
    double y17;

    double x18;
    double y18;

    double x19;
    double y19;

    double x20;
    double y20;

    double x21;
    double y21;

    double x22;
    double y22;

    double x23;
    double y23;

    double x24;
    double y24;

    double x25;
    double y25;

    double x26;
    double y26;

    double x27;
    double y27;

    double x28;
    double y28;

    double x29;
    double y29;

    double x30;
    double y30;

    double x31;
    double y31;

    double x32;
    double y32;

    double x33;
    double y33;

    String note;


    public DBDNA(){}

    public DBDNA(int id, int personId, String x0, String y0, double x1, double y1, double x2, double y2, double x3,
                 double y3, double x4, double y4, double x5, double y5, double x6, double y6, double x7, double y7, double x8, double y8, double x9, double y9, double x10, double y10, double x11,
                 double y11, double x12, double y12, double x13, double y13, double x14, double y14, double x15,
                 double y15, double x16, double y16, double x17, double y17, double x18, double y18, double x19,
                 double y19, double x20, double y20, double x21, double y21, double x22, double y22, double x23,
                 double y23, double x24, double y24, double x25, double y25, double x26, double y26, double x27,
                 double y27, double x28, double y28, double x29, double y29, double x30, double y30, double x31,
                 double y31, double x32, double y32, double x33, double y33, String note) {
        this.id = id;
        this.personId = personId;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
        this.x4 = x4;
        this.y4 = y4;
        this.x5 = x5;
        this.y5 = y5;
        this.x6 = x6;
        this.y6 = y6;
        this.x7 = x7;
        this.y7 = y7;
        this.x8 = x8;
        this.y8 = y8;
        this.x9 = x9;
        this.y9 = y9;
        this.x10 = x10;
        this.y10 = y10;
        this.x11 = x11;
        this.y11 = y11;
        this.x12 = x12;
        this.y12 = y12;
        this.x13 = x13;
        this.y13 = y13;
        this.x14 = x14;
        this.y14 = y14;
        this.x15 = x15;
        this.y15 = y15;
        this.x16 = x16;
        this.y16 = y16;
        this.x17 = x17;
        this.y17 = y17;
        this.x18 = x18;
        this.y18 = y18;
        this.x19 = x19;
        this.y19 = y19;
        this.x20 = x20;
        this.y20 = y20;
        this.x21 = x21;
        this.y21 = y21;
        this.x22 = x22;
        this.y22 = y22;
        this.x23 = x23;
        this.y23 = y23;
        this.x24 = x24;
        this.y24 = y24;
        this.x25 = x25;
        this.y25 = y25;
        this.x26 = x26;
        this.y26 = y26;
        this.x27 = x27;
        this.y27 = y27;
        this.x28 = x28;
        this.y28 = y28;
        this.x29 = x29;
        this.y29 = y29;
        this.x30 = x30;
        this.y30 = y30;
        this.x31 = x31;
        this.y31 = y31;
        this.x32 = x32;
        this.y32 = y32;
        this.x33 = x33;
        this.y33 = y33;
        this.note = note;
    }

    public int getFieldID(){
        return id;
    }
    public void setFieldID(int id){
        this.id = id;
    }

    public int getFieldPersonID(){
        return personId;
    }
    public void setFieldPersonID(int personId){
        this.personId = personId;
    }

    public String getField_X0(){
        return x0;
    }
    public void setField_X0(String x0){
        this.x0 = x0;
    }
    public String getField_Y0(){
        return y0;
    }
    public void setField_Y0(String y0){
        this.y0 = y0;
    }

    public double getField_X1(){
        return x1;
    }
    public void setField_X1(double x1){
        this.x1 = x1;
    }
    public double getField_Y1(){
        return y1;
    }
    public void setField_Y1(double y1){
        this.y1 = y1;
    }

    public double getField_X2(){
        return x2;
    }
    public void setField_X2(double x2){
        this.x2 = x2;
    }
    public double getField_Y2(){
        return y2;
    }
    public void setField_Y2(double y2){
        this.y2 = y2;
    }

    public double getField_X3(){
        return x3;
    }
    public void setField_X3(double x3){
        this.x3 = x3;
    }
    public double getField_Y3(){
        return y3;
    }
    public void setField_Y3(double y3){
        this.y3 = y3;
    }

    public double getField_X4(){
        return x4;
    }
    public void setField_X4(double x4){
        this.x4 = x4;
    }
    public double getField_Y4(){
        return y4;
    }
    public void setField_Y4(double y4){
        this.y4 = y4;
    }

    public double getField_X5(){
        return x5;
    }
    public void setField_X5(double x5){
        this.x5 = x5;
    }
    public double getField_Y5(){
        return y5;
    }
    public void setField_Y5(double y5){
        this.y5 = y5;
    }

    public double getField_X6(){
        return x6;
    }
    public void setField_X6(double x6){
        this.x6 = x6;
    }
    public double getField_Y6(){
        return y6;
    }
    public void setField_Y6(double y6){
        this.y6 = y6;
    }

    public double getField_X7(){
        return x7;
    }
    public void setField_X7(double x7){
        this.x7 = x7;
    }
    public double getField_Y7(){
        return y7;
    }
    public void setField_Y7(double y7){
        this.y7 = y7;
    }

    public double getField_X8(){
        return x8;
    }
    public void setField_X8(double x8){
        this.x8 = x8;
    }
    public double getField_Y8(){
        return y8;
    }
    public void setField_Y8(double y8){
        this.y8 = y8;
    }

    public double getField_X9(){
        return x9;
    }
    public void setField_X9(double x9){
        this.x9 = x9;
    }
    public double getField_Y9(){
        return y9;
    }
    public void setField_Y9(double y9){
        this.y9 = y9;
    }

    public double getField_X10(){
        return x10;
    }
    public void setField_X10(double x10){
        this.x10 = x10;
    }
    public double getField_Y10(){
        return y10;
    }
    public void setField_Y10(double y10){
        this.y10 = y10;
    }

    public double getField_X11(){
        return x11;
    }
    public void setField_X11(double x11){
        this.x11 = x11;
    }
    public double getField_Y11(){
        return y11;
    }
    public void setField_Y11(double y11){
        this.y11 = y11;
    }

    public double getField_X12(){
        return x12;
    }
    public void setField_X12(double x12){
        this.x12 = x12;
    }
    public double getField_Y12(){
        return y12;
    }
    public void setField_Y12(double y12){
        this.y12 = y12;
    }

    public double getField_X13(){
        return x13;
    }
    public void setField_X13(double x13){
        this.x13 = x13;
    }
    public double getField_Y13(){
        return y13;
    }
    public void setField_Y13(double y13){
        this.y13 = y13;
    }

    public double getField_X14(){
        return x14;
    }
    public void setField_X14(double x14){
        this.x14 = x14;
    }
    public double getField_Y14(){
        return y14;
    }
    public void setField_Y14(double y14){
        this.y14 = y14;
    }

    public double getField_X15(){
        return x15;
    }
    public void setField_X15(double x15){
        this.x15 = x15;
    }
    public double getField_Y15(){
        return y15;
    }
    public void setField_Y15(double y15){
        this.y15 = y15;
    }

    public double getField_X16(){
        return x16;
    }
    public void setField_X16(double x16){
        this.x16 = x16;
    }
    public double getField_Y16(){
        return y16;
    }
    public void setField_Y16(double y16){
        this.y16 = y16;
    }

    public double getField_X17(){
        return x17;
    }
    public void setField_X17(double x17){
        this.x17 = x17;
    }
    public double getField_Y17(){
        return y17;
    }
    public void setField_Y17(double y17){
        this.y17 = y17;
    }

    public double getField_X18(){
        return x18;
    }
    public void setField_X18(double x18){
        this.x18 = x18;
    }
    public double getField_Y18(){
        return y18;
    }
    public void setField_Y18(double y18){
        this.y18 = y18;
    }

    public double getField_X19(){
        return x19;
    }
    public void setField_X19(double x19){
        this.x19 = x19;
    }
    public double getField_Y19(){
        return y19;
    }
    public void setField_Y19(double y19){
        this.y19 = y19;
    }

    public double getField_X20(){
        return x20;
    }
    public void setField_X20(double x20){
        this.x20 = x20;
    }
    public double getField_Y20(){
        return y20;
    }
    public void setField_Y20(double y20){
        this.y20 = y20;
    }

    public double getField_X21(){
        return x21;
    }
    public void setField_X21(double x21){
        this.x21 = x21;
    }
    public double getField_Y21(){
        return y21;
    }
    public void setField_Y21(double y21){
        this.y21 = y21;
    }

    public double getField_X22(){
        return x22;
    }
    public void setField_X22(double x22){
        this.x22 = x22;
    }
    public double getField_Y22(){
        return y22;
    }
    public void setField_Y22(double y22){
        this.y22 = y22;
    }

    public double getField_X23(){
        return x23;
    }
    public void setField_X23(double x23){
        this.x23 = x23;
    }
    public double getField_Y23(){
        return y23;
    }
    public void setField_Y23(double y23){
        this.y23 = y23;
    }

    public double getField_X24(){
        return x24;
    }
    public void setField_X24(double x24){
        this.x24 = x24;
    }
    public double getField_Y24(){
        return y24;
    }
    public void setField_Y24(double y24){
        this.y24 = y24;
    }

    public double getField_X25(){
        return x25;
    }
    public void setField_X25(double x25){
        this.x25 = x25;
    }
    public double getField_Y25(){
        return y25;
    }
    public void setField_Y25(double y25){
        this.y25 = y25;
    }

    public double getField_X26(){
        return x26;
    }
    public void setField_X26(double x26){
        this.x26 = x26;
    }
    public double getField_Y26(){
        return y26;
    }
    public void setField_Y26(double y26){
        this.y26 = y26;
    }

    public double getField_X27(){
        return x27;
    }
    public void setField_X27(double x27){
        this.x27 = x27;
    }
    public double getField_Y27(){
        return y27;
    }
    public void setField_Y27(double y27){
        this.y27 = y27;
    }

    public double getField_X28(){
        return x28;
    }
    public void setField_X28(double x28){
        this.x28 = x28;
    }
    public double getField_Y28(){
        return y28;
    }
    public void setField_Y28(double y28){
        this.y28 = y28;
    }

    public double getField_X29(){
        return x29;
    }
    public void setField_X29(double x29){
        this.x29 = x29;
    }
    public double getField_Y29(){
        return y29;
    }
    public void setField_Y29(double y29){
        this.y29 = y29;
    }

    public double getField_X30(){
        return x30;
    }
    public void setField_X30(double x30){
        this.x30 = x30;
    }
    public double getField_Y30(){
        return y30;
    }
    public void setField_Y30(double y30){
        this.y30 = y30;
    }

    public double getField_X31(){
        return x31;
    }
    public void setField_X31(double x31){
        this.x31 = x31;
    }
    public double getField_Y31(){
        return y31;
    }
    public void setField_Y31(double y31){
        this.y31 = y31;
    }

    public double getField_X32(){
        return x32;
    }
    public void setField_X32(double x32){
        this.x32 = x32;
    }
    public double getField_Y32(){
        return y32;
    }
    public void setField_Y32(double y32){
        this.y32 = y32;
    }

    public double getField_X33(){
        return x33;
    }
    public void setField_X33(double x33){
        this.x33 = x33;
    }
    public double getField_Y33(){
        return y33;
    }
    public void setField_Y33(double y33){
        this.y33 = y33;
    }

    public String getField_Note(){
        return note;
    }
    public void set_field_Note(String note){
        this.note = note;
    }
}
