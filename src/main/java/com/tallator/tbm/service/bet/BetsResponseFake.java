/*
 * Holds a canned JSON reply shaped like the response of the "listatiposapuesta" action, which
 * getBets parses as BaseResponse<GetBetsResponse>.
 */
package com.tallator.tbm.service.bet;

public class BetsResponseFake {

    /**
     * The top level has "resul", "msg" and "data", and data holds "lista_tipos_apuesta", the key
     * that GetBetsResponse maps to its bet list. The six entries cover tipo_apuesta 1 to 4,
     * several with more than one subTipo_apuesta. Each entry carries a name, "cuota_tipo_apuesta"
     * and three amounts: "apuesta_baja", "apuesta_media" and "apuesta_alta". Only the handicap
     * entry adds the three "texto_apuesta_*" strings. There is no "presupuesto" key, so parsing
     * this string leaves GetBetsResponse money at 0.
     */
    public static String getBetsFakeResponse = "{\n" +
            "    \"resul\": \"OK\",\n" +
            "    \"msg\": \"Tipo de apuestas listadas correctamente\",\n" +
            "    \"data\": {\n" +
            "        \"lista_tipos_apuesta\": [\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 1,\n" +
            "                \"subTipo_apuesta\": 1,\n" +
            "                \"nombre_tipo_apuesta\": \"EquipoGanaJornada\",\n" +
            "                \"cuota_tipo_apuesta\": 2,\n" +
            "                \"apuesta_baja\": 50000,\n" +
            "                \"apuesta_media\": 100000,\n" +
            "                \"apuesta_alta\": 150000\n" +
            "            },\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 1,\n" +
            "                \"subTipo_apuesta\": 2,\n" +
            "                \"nombre_tipo_apuesta\": \"EquipoEnTop3\",\n" +
            "                \"cuota_tipo_apuesta\": 2,\n" +
            "                \"apuesta_baja\": 25000,\n" +
            "                \"apuesta_media\": 50000,\n" +
            "                \"apuesta_alta\": 75000\n" +
            "            },\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 2,\n" +
            "                \"subTipo_apuesta\": 1,\n" +
            "                \"nombre_tipo_apuesta\": \"JugadorMVP\",\n" +
            "                \"cuota_tipo_apuesta\": 10,\n" +
            "                \"apuesta_baja\": 25000,\n" +
            "                \"apuesta_media\": 50000,\n" +
            "                \"apuesta_alta\": 75000\n" +
            "            },\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 3,\n" +
            "                \"subTipo_apuesta\": 1,\n" +
            "                \"nombre_tipo_apuesta\": \"EquipoGanaARival\",\n" +
            "                \"cuota_tipo_apuesta\": 2,\n" +
            "                \"apuesta_baja\": 25000,\n" +
            "                \"apuesta_media\": 50000,\n" +
            "                \"apuesta_alta\": 75000\n" +
            "            },\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 3,\n" +
            "                \"subTipo_apuesta\": 2,\n" +
            "                \"nombre_tipo_apuesta\": \"EquipoGanaARivalHandicap\",\n" +
            "                \"cuota_tipo_apuesta\": 2,\n" +
            "                \"apuesta_baja\": 50000,\n" +
            "                \"apuesta_media\": 100000,\n" +
            "                \"apuesta_alta\": 150000,\n" +
            "                \"texto_apuesta_baja\": \"4.5\",\n" +
            "                \"texto_apuesta_media\": \"9.5\",\n" +
            "                \"texto_apuesta_alta\": \"14.5\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"tipo_apuesta\": 4,\n" +
            "                \"subTipo_apuesta\": 1,\n" +
            "                \"nombre_tipo_apuesta\": \"JugadorGanaRival\",\n" +
            "                \"cuota_tipo_apuesta\": 2,\n" +
            "                \"apuesta_baja\": 25000,\n" +
            "                \"apuesta_media\": 50000,\n" +
            "                \"apuesta_alta\": 75000\n" +
            "            }\n" +
            "        ]\n" +
            "    }\n" +
            "}";

}
