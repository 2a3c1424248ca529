package com.welbeno.carakanjawa;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int black = 2131034145;

    public static int white = 2131035072;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int camera = 2131165314;

    public static int favorite = 2131165320;

    public static int ic_copy = 2131165330;

    public static int ic_delete = 2131165331;

    public static int ic_favorite_border = 2131165334;

    public static int ic_favorite_fill = 2131165335;

    public static int ic_launcher_background = 2131165337;

    public static int ic_launcher_foreground = 2131165338;

    public static int ic_menu_copy = 2131165342;

    public static int leave = 2131165349;

    public static int logo = 2131165350;

    public static int logo_home = 2131165351;

    public static int profile = 2131165484;

    public static int text = 2131165486;

    public static int voice = 2131165489;
  }

  public static final class id {
    private id() {
    }

    public static int btn_ambil_foto = 2131230825;

    public static int btn_copy_hasil = 2131230826;

    public static int btn_copy_hasil_suara = 2131230827;

    public static int btn_daftar = 2131230828;

    public static int btn_e_pepet = 2131230829;

    public static int btn_e_pepet_suara = 2131230830;

    public static int btn_e_taling = 2131230831;

    public static int btn_e_taling_suara = 2131230832;

    public static int btn_favorit_hasil = 2131230833;

    public static int btn_favorit_hasil_suara = 2131230834;

    public static int btn_kembali = 2131230835;

    public static int btn_keyboard_bersih = 2131230836;

    public static int btn_keyboard_bersih_suara = 2131230837;

    public static int btn_keyboard_hapus = 2131230838;

    public static int btn_keyboard_hapus_suara = 2131230839;

    public static int btn_keyboard_spasi = 2131230840;

    public static int btn_keyboard_spasi_suara = 2131230841;

    public static int btn_kirim_pindai = 2131230842;

    public static int btn_logout = 2131230843;

    public static int btn_masuk = 2131230844;

    public static int btn_muat_ulang_pindai = 2131230845;

    public static int btn_mulai_suara = 2131230846;

    public static int btn_pilih_galeri = 2131230847;

    public static int btn_simpan_profil = 2131230848;

    public static int btn_terjemah = 2131230849;

    public static int btn_terjemah_suara = 2131230850;

    public static int card_keyboard_jawa = 2131230855;

    public static int card_keyboard_jawa_suara = 2131230856;

    public static int card_profil = 2131230857;

    public static int cb_murda = 2131230859;

    public static int cb_murda_suara = 2131230860;

    public static int cb_spasi = 2131230861;

    public static int cb_spasi_suara = 2131230862;

    public static int cb_tampilkan_password = 2131230863;

    public static int cv_beranda = 2131230898;

    public static int cv_favorit = 2131230899;

    public static int cv_kamera = 2131230900;

    public static int cv_keluar = 2131230901;

    public static int cv_profil = 2131230902;

    public static int cv_suara = 2131230903;

    public static int cv_teks = 2131230904;

    public static int edt_keterangan_pindai = 2131230942;

    public static int edt_konfirmasi_password = 2131230943;

    public static int edt_nama = 2131230944;

    public static int edt_password = 2131230945;

    public static int edt_password_baru = 2131230946;

    public static int edt_teks = 2131230947;

    public static int edt_teks_suara = 2131230948;

    public static int edt_username = 2131230949;

    public static int grid_nglegena = 2131230983;

    public static int grid_nglegena_suara = 2131230984;

    public static int grid_pasangan = 2131230985;

    public static int grid_pasangan_suara = 2131230986;

    public static int grid_sandhangan = 2131230987;

    public static int grid_sandhangan_suara = 2131230988;

    public static int img_preview_pindai = 2131231008;

    public static int ll_daftar_favorit = 2131231030;

    public static int ll_opsi_latin_jawa = 2131231031;

    public static int ll_opsi_latin_jawa_suara = 2131231032;

    public static int ll_pilih_e = 2131231033;

    public static int ll_pilih_e_suara = 2131231034;

    public static int ll_riwayat_pindai = 2131231035;

    public static int sp_mode = 2131231214;

    public static int sp_mode_suara = 2131231215;

    public static int sp_vokal = 2131231216;

    public static int sp_vokal_suara = 2131231217;

    public static int tv_hasil = 2131231294;

    public static int tv_hasil_suara = 2131231295;

    public static int tv_keterangan_favorit = 2131231296;

    public static int tv_keterangan_riwayat = 2131231297;

    public static int tv_label_hasil = 2131231298;

    public static int tv_label_hasil_suara = 2131231299;

    public static int tv_label_input = 2131231300;

    public static int tv_label_input_suara = 2131231301;

    public static int tv_nama_pelogin = 2131231302;

    public static int tv_placeholder_gambar = 2131231303;

    public static int tv_sapaan = 2131231304;

    public static int tv_status_profil = 2131231305;

    public static int tv_status_suara = 2131231306;

    public static int tv_status_upload = 2131231307;

    public static int tv_username_pelogin = 2131231308;
  }

  public static final class layout {
    private layout() {
    }

    public static int beranda = 2131427356;

    public static int daftar = 2131427358;

    public static int favorit = 2131427374;

    public static int kamera = 2131427377;

    public static int login = 2131427378;

    public static int profil = 2131427442;

    public static int suara = 2131427446;

    public static int teks = 2131427448;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131689500;

    public static int alamat_server = 2131689501;
  }

  public static final class style {
    private style() {
    }

    public static int Base_Theme_Carakanjawa = 2131755096;

    public static int Theme_Carakanjawa = 2131755688;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int file_paths = 2131886082;
  }
}
