package com.hello.pet.livefeed.repo.response;

/**
 * A cat house near the user that waits for support: its open apply order, the coins it asks for,
 * the fee and the text to show.
 */
public class WaitSupportCatHouseResponse {

    private ApplyOrderDTO applyOrderDTO;

    private Integer coinNum;

    private String fee;

    private String text;

    public ApplyOrderDTO getApplyOrderDTO() {
        return applyOrderDTO;
    }

    public void setApplyOrderDTO(ApplyOrderDTO applyOrderDTO) {
        this.applyOrderDTO = applyOrderDTO;
    }

    public Integer getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(Integer coinNum) {
        this.coinNum = coinNum;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The apply order: its id and the cat house name.
     */
    public static class ApplyOrderDTO {

        private String id;

        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
